/*
 * Lists checklist filter choices, each encoded in serialized data by its lowercase serial name.
 */
package sh.cou.aperturo.schema

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ChecklistChecklistFilter {
    @SerialName("all") ALL,
    @SerialName("active") ACTIVE,
    @SerialName("completed") COMPLETED,
}
