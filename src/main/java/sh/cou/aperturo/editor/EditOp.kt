package sh.cou.aperturo.editor

import kotlin.math.abs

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

/**
 * Markdown autoformat triggered by typing a space. [contentBeforeCaret] is the
 * block/line text before the caret, without [inserted].
 */
fun detectMarkdownTrigger(contentBeforeCaret: String, inserted: String): MarkdownTrigger? {
    if (inserted != " ") return null
    val p = contentBeforeCaret
    // One to six hashes make a heading of that level; seven or more do nothing.
    if (p.isNotEmpty() && p.length <= 6 && p.all { it == '#' }) {
        // The third value is the marker length, so "##" gives level "2" and 2.
        return MarkdownTrigger("setHeading", p.length.toString(), p.length)
    }
    return when {
        p == "-" || p == "*" -> MarkdownTrigger("toggleBulletList", null, 1)
        p == ">" -> MarkdownTrigger("toggleBlockquote", null, 1)
        // Digits then a period, so "12." gives length 3.
        p.matches(Regex("\\d+\\.")) -> MarkdownTrigger("toggleOrderedList", null, p.length)
        else -> null
    }
}

/** Classify a replace-selection text edit into an [EditOp], or null when unsupported. */
fun classifyReplace(
    map: PMPositionMap,
    fullText: String,
    fromChar: Int,
    toChar: Int,
    replacement: String,
): EditOp? {
    // A backward selection is ordered first so the lower end is looked up as the start.
    val lo = minOf(fromChar, toChar)
    val hi = maxOf(fromChar, toChar)
    val (a, offA) = map.blockForCharOffset(lo) ?: return null
    val (b, offB) = map.blockForCharOffset(hi) ?: return null
    if (!a.isInlineEditable || !b.isInlineEditable) return null
    val oa = map.inlineOffsetForContentUtf16Offset(offA, a, fullText)
    val ob = map.inlineOffsetForContentUtf16Offset(offB, b, fullText)
    return if (a.editPath == b.editPath) {
        EditOp.TextInput(a.editPath, minOf(oa, ob), abs(ob - oa), replacement)
    } else if (a.editPath.size == 1 && b.editPath.size == 1) {
        EditOp.MultiBlockReplace(a.blockIndex, oa, b.blockIndex, ob, replacement)
    } else {
        null
    }
}
