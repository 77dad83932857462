package sh.cou.aperturo.app

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonPrimitive

/** Kanban display config from `meta` (kanbanColumnWidth / kanbanShow*).
 * All `show*` default to true; width defaults to 260dp. */
data class KanbanConfig(
    val columnWidth: Dp,
    val showIcon: Boolean,
    val showPriority: Boolean,
    val showTags: Boolean,
    val showDueDate: Boolean,
    val showCover: Boolean,
) {
    companion object {
        /**
         * Returns d when the key is absent, meta is null, or the value is not a boolean literal.
         */
        private fun flag(meta: JsonObject?, k: String, d: Boolean): Boolean =
            meta?.get(k)?.jsonPrimitive?.booleanOrNull ?: d

        fun from(meta: JsonObject?): KanbanConfig {
            // Absent meta, a missing key or any value other than "narrow" or "wide" gives 260dp.
            val w = when (meta?.let { it.str("kanbanColumnWidth") }) {
                "narrow" -> 220.dp
                "wide" -> 320.dp
                else -> 260.dp
            }
            return KanbanConfig(
                columnWidth = w,
                showIcon = flag(meta, "kanbanShowIcon", true),
                showPriority = flag(meta, "kanbanShowPriority", true),
                showTags = flag(meta, "kanbanShowTags", true),
                showDueDate = flag(meta, "kanbanShowDueDate", true),
                showCover = flag(meta, "kanbanShowCover", true),
            )
        }
    }
}
