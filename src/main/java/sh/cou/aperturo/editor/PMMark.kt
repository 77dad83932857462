package sh.cou.aperturo.editor

/** A mark on a text node. */
data class PMMark(
    val type: String,
    val attrs: PMMarkAttrs? = null,
)
