package sh.cou.aperturo.editor

/** A remote collaborator's caret: its position, color and optional name. */
data class RemoteCaret(val pm: UInt, val color: Int, val name: String? = null)
