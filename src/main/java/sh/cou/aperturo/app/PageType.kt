/*
 * Defines the page kinds, each with its stored string, display label and icon name, plus a
 * horizontal chip row for choosing one. from turns a stored string back into a kind.
 * PageTypePicker draws one chip per kind and reports taps through onSelect.
 */
package sh.cou.aperturo.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Page kinds. `raw` is the kind's string form; [Companion.from] falls back to DOC.
 */
enum class PageType(val raw: String, val label: String) {
    /**
     * Declaration order sets the chip order in PageTypePicker, and DOC is the fallback returned by
     * from.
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
            // These two kinds share one icon, so icon alone does not identify a type.
            OVERVIEW, DASHBOARD -> "layout-dashboard"
            GRAPH -> "workflow"
            CHART -> "bar-chart-3"
            SHEETS -> "grid-3x3"
            SLIDES -> "presentation"
        }

    companion object {
        /**
         * Exact, case-sensitive match on raw: null, unknown or differently cased input such as
         * "Kanban" yields DOC.
         */
        fun from(raw: String?): PageType = entries.firstOrNull { it.raw == raw } ?: DOC
    }
}

/**
 * Holds no selection state of its own: the highlight moves only when the caller passes a new
 * selection after onSelect.
 */
@Composable
fun PageTypePicker(
    selection: PageType,
    onSelect: (PageType) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Chip row that scrolls horizontally.
    Row(
        modifier = modifier
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // entries keeps declaration order, so all 16 kinds appear from left to right, starting
        // with DOC.
        PageType.entries.forEach { type ->
            val active = type == selection
            // Modifier order matters. The end padding comes first, so the 8dp gap lies outside the
            // clipped, clickable chip. The last padding insets the label inside the chip, and
            // because widthIn comes before it, the 64dp minimum includes that inset.
            Text(
                text = type.label,
                modifier = Modifier
                    .padding(end = 8.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(
                        when {
                            // The active chip gets a light primary tint and a primary border.
                            // Other chips get a faint surfaceVariant fill and a transparent
                            // border.
                            active -> MaterialTheme.colorScheme.primary.copy(alpha = 0.18f)
                            else -> MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f)
                        },
                    )
                    .border(
                        width = 1.dp,
                        color = if (active) MaterialTheme.colorScheme.primary else Color.Transparent,
                        shape = RoundedCornerShape(10.dp),
                    )
                    .clickable { onSelect(type) }
                    .widthIn(min = 64.dp)
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                color = if (active) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.labelMedium,
                textAlign = TextAlign.Center,
            )
        }
    }
}
