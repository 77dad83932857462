package sh.cou.aperturo.editor

/**
 * A markdown shortcut found by [detectMarkdownTrigger]: the editor [command] with its optional
 * [arg], and the length of the typed prefix to delete.
 */
data class MarkdownTrigger(val command: String, val arg: String?, val prefixLen: Int)
