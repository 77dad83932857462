package sh.cou.aperturo.app

import kotlinx.serialization.Serializable

/** A single result cell. `display` defaults to an empty string and is never null. */
@Serializable
data class SheetCellResult(
    val col: Int,
    val row: Int,
    val number: Double? = null,
    val display: String = "",
    val error: String? = null,
)
