/*
 * Lists kanban column widths, serialized as lowercase names through their SerialName annotations.
 */
package sh.cou.aperturo.schema

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Width affordance for kanban columns.
 */
@Serializable
public enum class KanbanKanbanColumnWidth {
    /**
     * Unlisted strings fail decoding by default.
     */
    @SerialName("narrow")
    NARROW,

    @SerialName("default")
    DEFAULT,

    @SerialName("wide")
    WIDE,
}
