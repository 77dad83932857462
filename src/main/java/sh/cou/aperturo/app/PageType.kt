package sh.cou.aperturo.app

/**
 * Page kinds. `raw` is the kind's string form; [Companion.from] falls back to DOC.
 */
enum class PageType(val raw: String, val label: String) {
    /**
     * Raw strings must stay unique, since from returns the first match.
     */
    DOC("doc", "Document"),
    CODE("code", "Code"),
    KANBAN("kanban", "Kanban"),
    CHECKLIST("checklist", "Checklist"),
    OUTLINE("outline", "Outline"),
    TABLE("table", "Table"),
    TIMELINE("timeline", "Timeline"),
    GALLERY("gallery", "Gallery"),
    CALENDAR("calendar", "Calendar"),
    MAP("map", "Map"),
    OVERVIEW("overview", "Overview"),
    GRAPH("graph", "Graph"),
    CHART("chart", "Chart"),
    SHEETS("sheets", "Sheets"),
    SLIDES("slides", "Slides"),
    DASHBOARD("dashboard", "Dashboard");

    /** Icon name for this page type. */
    val icon: String
        get() = when (this) {
            DOC -> "file-text"
            CODE -> "code-2"
            KANBAN -> "square-kanban"
            CHECKLIST -> "list-checks"
            OUTLINE -> "list-tree"
            TABLE -> "table"
            TIMELINE -> "git-commit-horizontal"
            GALLERY -> "layout-grid"
            CALENDAR -> "calendar-days"
            MAP -> "map"
            // OVERVIEW and DASHBOARD share an icon, so an icon does not identify one type.
            OVERVIEW, DASHBOARD -> "layout-dashboard"
            GRAPH -> "workflow"
            CHART -> "bar-chart-3"
            SHEETS -> "grid-3x3"
            SLIDES -> "presentation"
        }

    companion object {
        /**
         * An unknown or empty raw string yields DOC rather than failing.
         */
        fun from(raw: String): PageType = entries.firstOrNull { it.raw == raw } ?: DOC
    }
}
