package sh.cou.aperturo.editor

sealed interface EditOp {
    /** Single-block text input at [from].., length [length] (UTF-16 code units). */
    data class TextInput(
        val path: List<Int>, val from: Int, val length: Int, val text: String,
    ) : EditOp

    /** Replace a range spanning multiple editable leaf text blocks. */
    data class MultiBlockReplace(
        val fromBlock: Int, val fromOffset: Int, val toBlock: Int, val toOffset: Int,
        val replacement: String,
    ) : EditOp

    data class SplitBlock(val blockIndex: Int, val from: Int) : EditOp
    data class SplitListItem(val path: List<Int>, val from: Int) : EditOp
    data class JoinBackward(val blockIndex: Int) : EditOp
    data class JoinListItem(val path: List<Int>) : EditOp

    /**
     * Anchor and head are not ordered, so head may be less than anchor.
     */
    data class Command(
        val name: String, val arg: String?, val anchor: Int, val head: Int,
    ) : EditOp
}
