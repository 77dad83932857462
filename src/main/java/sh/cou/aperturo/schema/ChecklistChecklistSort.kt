/*
 * Lists checklist sort orders, encoded in serialized data by their lowercase serial names.
 */
package sh.cou.aperturo.schema

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ChecklistChecklistSort {
    @SerialName("manual") MANUAL,
    @SerialName("priority") PRIORITY,
    @SerialName("due") DUE,
}
