/*
 * Table sort direction, serialized as "asc" or "desc" via SerialName annotations.
 */
package sh.cou.aperturo.schema

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public enum class TableTableSortDir {
    @SerialName("asc")
    ASC,

    @SerialName("desc")
    DESC,
}
