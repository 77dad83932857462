/*
 * Maps a page type, matched case-insensitively, to an ordered list of suggested property kinds,
 * with null and unknown types getting an empty list. The partition step uses that list to split
 * the property kinds a caller can add into suggested ones in curated order and the remaining ones
 * in their given order.
 */
package sh.cou.aperturo.app

/**
 * Which property kinds a page type suggests, and in which order.
 * A page type has no suggestions when [suggested] returns an empty list.
 */
internal object PageTypeKinds {

    /** The curated kinds for [pageType], in order; empty ⇒ no suggestions. */
    fun suggested(pageType: String?): List<PropertyKind> =
        when ((pageType ?: "").lowercase()) {
            "timeline" -> listOf(
                PropertyKind.DATE_RANGE, PropertyKind.DATETIME_RANGE,
                PropertyKind.STATUS, PropertyKind.COLOR, PropertyKind.ICON,
            )
            "kanban" -> listOf(
                PropertyKind.STATUS, PropertyKind.PRIORITY, PropertyKind.TAGS,
                PropertyKind.COLOR, PropertyKind.ICON, PropertyKind.CHECKED,
            )
            "outline" -> listOf(
                PropertyKind.TAGS, PropertyKind.PRIORITY, PropertyKind.CHECKED, PropertyKind.COLOR,
            )
            "dashboard" -> listOf(
                PropertyKind.COLOR, PropertyKind.ICON,
                PropertyKind.SUBTITLE, PropertyKind.NOTE,
            )
            "gallery" -> listOf(
                PropertyKind.RATING, PropertyKind.TAGS, PropertyKind.COLOR,
                PropertyKind.ICON, PropertyKind.SUBTITLE,
            )
            "calendar" -> listOf(
                PropertyKind.DATETIME_RANGE, PropertyKind.DATE_RANGE,
                PropertyKind.COLOR, PropertyKind.ICON, PropertyKind.STATUS,
            )
            "map" -> listOf(
                PropertyKind.SUBTITLE, PropertyKind.COLOR,
                PropertyKind.ICON, PropertyKind.URL,
            )
            "graph" -> listOf(
                PropertyKind.COLOR, PropertyKind.ICON, PropertyKind.TAGS,
            )
            "table" -> listOf(
                PropertyKind.NUMBER, PropertyKind.STATUS, PropertyKind.TAGS,
                PropertyKind.CHECKED, PropertyKind.URL,
            )
            "checklist" -> listOf(
                PropertyKind.PRIORITY, PropertyKind.DATE_SINGLE, PropertyKind.DATE_RANGE,
                PropertyKind.TASK_PROGRESS,
                PropertyKind.CHECKED, PropertyKind.COLOR,
            )
            "overview" -> listOf(
                PropertyKind.COLOR, PropertyKind.ICON,
                PropertyKind.SUBTITLE, PropertyKind.NOTE,
            )
            else -> emptyList()
        }

    /** [addable] split into ([suggested] in suggestion order, rest in order). */
    fun partition(
        addable: List<PropertyKind>,
        pageType: String?,
    ): Pair<List<PropertyKind>, List<PropertyKind>> {
        val curated = suggested(pageType)
        // With no curated list, nothing is suggested and every addable kind goes to the rest, in
        // its original order.
        if (curated.isEmpty()) return emptyList<PropertyKind>() to addable
        // A set of the curated kinds, used for the membership checks on addable.
        val set = curated.toSet()
        // Suggested kinds follow the curated order, not addable's order. Curated kinds missing
        // from addable are dropped, and since no curated list repeats a kind, each appears here at
        // most once.
        val sugg = curated.filter { it in addable }
        // Duplicates in addable stay here. For example, kanban with addable [NUMBER, TAGS, STATUS]
        // gives suggested [STATUS, TAGS] and rest [NUMBER].
        val rest = addable.filter { it !in set }
        return sugg to rest
    }
}
