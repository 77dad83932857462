/*
 * Table display mode, serialized by kotlinx.serialization as "hierarchy" or "flat".
 */
package sh.cou.aperturo.schema

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public enum class TableTableMode {
    @SerialName("hierarchy")
    HIERARCHY,

    @SerialName("flat")
    FLAT,
}
