package sh.cou.aperturo.editor

import kotlin.math.max
import kotlin.math.min

/**
 * Maps between markdown character offsets and ProseMirror (PM) document positions, block by
 * block.
 *
 * Two coordinate systems are involved: markdown String indices ([CharRange]) and PM positions.
 */
data class PMPositionMap(
    /** Blocks in document order. */
    val blocks: List<Block>,
    /** Total markdown character count. */
    val charCount: Int,
    /** Total PM doc size. */
    val pmDocSize: UInt,
) {
    /**
     * One block.
     * - [charRange] / [contentCharOffset]: the block's markdown range and the offset of its
     *   content (after any line marker) within that range.
     * - [pmStart] / [pmEnd]: the block's PM extent.
     * - [isInlineEditable]: whether a caret can be placed inside the block's inline content.
     * - [segments]: inline spans of the block's content.
     */
    data class Block(
        val blockIndex: Int,
        val pmStart: UInt,
        val pmEnd: UInt,
        val charRange: CharRange,
        val isInlineEditable: Boolean,
        val kind: BlockKind,
        val contentCharOffset: Int = 0,
        /**
         * Containment path, root block index first. Empty means [blockIndex] alone
         * (see [editPath]).
         */
        val path: List<Int> = emptyList(),
        /**
         * Inline spans in document order. Empty = the content is handled as a single span.
         */
        val segments: List<InlineSegment> = emptyList(),
    ) {
        /** The path this block is edited at (never empty). */
        val editPath: List<Int> get() = path.ifEmpty { listOf(blockIndex) }
    }

    /** Kind of a block. */
    sealed interface BlockKind {
        data object Paragraph : BlockKind
        data class Heading(val level: Int) : BlockKind
        data object Blockquote : BlockKind
        data class Callout(val kind: String, val title: String, val icon: String) : BlockKind
        data class CodeBlock(val language: String?) : BlockKind
        data object Unknown : BlockKind
        data object HorizontalRule : BlockKind
        data class BulletListItem(val depth: Int) : BlockKind
        data class OrderedListItem(val depth: Int, val number: Int) : BlockKind
        data class DocEmbed(val docId: String, val label: String?) : BlockKind
        data object Accordion : BlockKind
        data class AccordionItem(val label: String, val icon: String) : BlockKind
        data class Collapsible(val label: String, val open: Boolean) : BlockKind
    }

    /** One span of a block's inline content. */
    data class InlineSegment(
        /** Markdown chars consumed by this segment. */
        val charRange: CharRange,
        /** PM positions this segment occupies within the block's inline content. */
        val pmLength: Int,
        val isAtom: Boolean,
    )

    /**
     * Resolve a 0-based markdown character offset to its block + the 0-based offset within that
     * block's content (0 = first markdown char after the block's marker). An offset past every
     * block resolves to the end of the last block's content; null only if there are no blocks.
     */
    fun blockForCharOffset(charOffset: Int): Pair<Block, Int>? {
        blocks.forEachIndexed { i, block ->
            val lo = block.charRange.location
            // The last block covers its full range (so an offset at its very end still resolves
            // into it); any other block excludes its final char, so that offset resolves to the
            // following block.
            val hi = lo + if (i == blocks.size - 1) block.charRange.length else maxOf(0, block.charRange.length - 1)
            // Both ends are inclusive, and blocks are tried in list order, so the first block
            // whose span holds the offset wins.
            if (charOffset in lo..hi) {
                // Offsets on the block's line marker clamp to 0. For example, with the block at 10
                // and contentCharOffset 2, offset 11 gives 0 and offset 15 gives 3.
                return block to max(0, charOffset - (block.contentCharOffset + lo))
            }
        }
        /**
         * Past every block, the result is the last block's content length. For example, length 8
         * with contentCharOffset 2 gives 6.
         */
        return blocks.lastOrNull()?.let { it to max(0, it.charRange.length - it.contentCharOffset) }
    }

    /**
     * The markdown range of a block's content: its char range without the leading
     * [Block.contentCharOffset] chars.
     */
    private fun contentRange(block: Block): CharRange = CharRange(
        block.charRange.location + block.contentCharOffset,
        max(0, block.charRange.length - block.contentCharOffset),
    )

    /**
     * PM doc position for a markdown char offset. Requires the document [string] to convert
     * UTF-16 offsets within the block's inline content. If no block is found, the result is the
     * last block's pmEnd (0 without blocks); in a block that is not inline-editable, that block's
     * pmEnd, which [charOffsetForPmPosition] maps back into it.
     */
    fun pmPositionForCharOffset(charOffset: Int, string: String): UInt {
        val hit = blockForCharOffset(charOffset)
            ?: return blocks.lastOrNull()?.pmEnd ?: 0u
        val (block, inside) = hit
        if (!block.isInlineEditable) {
            return block.pmEnd
        }
        val pmInside = inlineOffsetForContentUtf16Offset(inside, block, string)
        // +1 skips the block's open token.
        return block.pmStart + 1u + pmInside.toUInt()
    }

    /**
     * Maps a UTF-16 offset within a block's content to the PM offset within the block's inline
     * content (0 = start of inline content). Preceding segments add their pmLength; an offset
     * inside an atom snaps to the atom's end; inside a text segment the residual is converted
     * from UTF-16 to scalars.
     */
    fun inlineOffsetForContentUtf16Offset(utf16Offset: Int, block: Block, string: String): Int {
        // Without segments, the whole content range is converted as one text span.
        if (block.segments.isEmpty()) {
            return utf16OffsetToScalarOffset(utf16Offset, contentRange(block), string)
        }
        // Absolute markdown char offset (string-global), then accumulate PM positions.
        val absChar = block.charRange.location + block.contentCharOffset + utf16Offset
        var pmOff = 0
        for (seg in block.segments) {
            // An offset exactly on a segment's start belongs before it and adds none of its PM
            // length.
            if (absChar <= seg.charRange.location) return pmOff // before or at this segment
            if (absChar >= seg.charRange.endExclusive) {
                pmOff += seg.pmLength
                continue
            }
            // An offset strictly inside an atom maps past the whole atom.
            if (seg.isAtom) return pmOff + seg.pmLength // inside an atom → its end
            return pmOff + utf16OffsetToScalarOffset(absChar - seg.charRange.location, seg.charRange, string)
        }
        // Past every segment, the result is the sum of all pmLengths.
        return pmOff
    }

    /**
     * Inverse of [inlineOffsetForContentUtf16Offset]: PM offset within the block's inline
     * content -> markdown char offset. Walks segments by their pmLength and converts the scalar
     * residual in the containing segment to UTF-16.
     */
    fun charOffsetForInlineOffset(inlineOffset: Int, block: Block, string: String): Int {
        if (block.segments.isEmpty()) {
            return scalarOffsetToUtf16Offset(inlineOffset, contentRange(block), string)
        }
        var pmOff = 0
        var loc = block.charRange.location + block.contentCharOffset
        for (seg in block.segments) {
            // When segments leave a gap between them, the earlier markdown boundary is returned.
            if (inlineOffset <= pmOff) return min(loc, seg.charRange.location)
            // An offset at a segment's PM end moves past it and resolves against the next segment.
            if (inlineOffset >= pmOff + seg.pmLength) {
                pmOff += seg.pmLength
                loc = seg.charRange.endExclusive
                continue
            }
            return scalarOffsetToUtf16Offset(inlineOffset - pmOff, seg.charRange, string)
        }
        // Past every segment, the result is the end of the last segment's markdown range.
        return loc
    }

    /** True if [range] cuts into an atom: a caret strictly inside it, or a selection that
     *  overlaps it without covering it. */
    fun rangeBisectsAtom(range: CharRange, block: Block): Boolean {
        for (seg in block.segments) {
            if (!seg.isAtom) continue
            val as_ = seg.charRange.location
            val ae = seg.charRange.endExclusive
            if (range.length == 0) {
                // A caret on an atom's first or last boundary does not cut it. For example, with
                // an atom at 5..8, only carets at 6 and 7 do.
                if (range.location in (as_ + 1) until ae) return true
            } else {
                val overlap = range.location < ae && range.endExclusive > as_
                val encloses = range.location <= as_ && range.endExclusive >= ae
                // A selection that touches an atom without enclosing it counts as cutting it. A
                // selection that fully covers the atom does not.
                if (overlap && !encloses) return true
            }
        }
        return false
    }

    /** Expands a non-empty [range] to cover every atom it overlaps. */
    fun rangeSnappedToAtoms(range: CharRange, block: Block): CharRange {
        // Carets are returned unchanged.
        if (range.length <= 0) return range
        var lo = range.location
        var hi = range.endExclusive
        for (seg in block.segments) {
            if (!seg.isAtom) continue
            val as_ = seg.charRange.location
            val ae = seg.charRange.endExclusive
            // Strict comparisons mean a range that only touches an atom's edge is not widened. For
            // example, range 3..6 against atom 5..8 becomes 3..8, while range 3..5 stays as it is.
            if (lo < ae && hi > as_) {
                lo = min(lo, as_)
                hi = max(hi, ae)
            }
        }
        // The second argument is a length, not an end.
        return CharRange(lo, hi - lo)
    }

    /** True if a PM position is not past [pmDocSize]. */
    fun containsPmPosition(pmPos: UInt): Boolean = pmPos <= pmDocSize

    /**
     * Inverse of [pmPositionForCharOffset]. A position before the first block maps to that
     * block's content start; inside a non-inline-editable block, or on a block's open token, to
     * the block's content start; past every block, to the end of the last block's markdown.
     */
    fun charOffsetForPmPosition(pmPos: UInt, string: String): Int {
        // Positions before the first block land on its content start rather than its marker.
        blocks.firstOrNull()?.let { first ->
            if (pmPos < first.pmStart) return first.charRange.location + first.contentCharOffset
        }
        for (block in blocks) {
            // Both bounds are inclusive, so a position shared by two adjacent blocks resolves to
            // the earlier one in list order.
            if (!(pmPos <= block.pmEnd && pmPos >= block.pmStart)) continue
            val contentStart = block.charRange.location + block.contentCharOffset
            if (!block.isInlineEditable) return contentStart
            // Signed arithmetic keeps pmPos == pmStart (the open token) from wrapping around as
            // UInt subtraction would.
            val innerLong = pmPos.toLong() - block.pmStart.toLong() - 1L
            if (innerLong < 0L) return contentStart
            return charOffsetForInlineOffset(innerLong.toInt(), block, string)
        }
        // Past every block, the result is the end of the last block's range, not charCount.
        return blocks.lastOrNull()?.let { last -> last.charRange.location + last.charRange.length } ?: 0
    }

    companion object {
        /**
         * With no blocks, every lookup falls back to 0, or to null for blockForCharOffset.
         */
        val EMPTY = PMPositionMap(blocks = emptyList(), charCount = 0, pmDocSize = 0u)
    }
}

/**
 * UTF-16 offset relative to the start of [range] → number of Unicode scalars
 * from the start of [range]. The offset is clamped to the range.
 */
fun utf16OffsetToScalarOffset(
    utf16OffsetInBlock: Int,
    range: CharRange,
    fullString: String
): Int {
    // Clamping keeps offsets past the range end at the range's full scalar count and negative
    // offsets at 0. For example, with range "a😀b", UTF-16 offset 3 gives 2 scalars.
    val target = (range.location + utf16OffsetInBlock).coerceIn(range.location, range.endExclusive)
    return fullString.codePointCount(range.location, target)
}

/**
 * Scalar offset from the start of [range] → absolute UTF-16 offset in [fullString].
 * The scalar offset is clamped to the number of scalars in the range.
 */
fun scalarOffsetToUtf16Offset(
    scalarOffset: Int,
    range: CharRange,
    fullString: String
): Int {
    // Clamping to 0 and the range's scalar count keeps offsetByCodePoints from throwing
    // IndexOutOfBoundsException on out-of-range input.
    val clampedScalar = scalarOffset.coerceIn(
        0, fullString.codePointCount(range.location, range.endExclusive)
    )
    return fullString.offsetByCodePoints(range.location, clampedScalar)
}
