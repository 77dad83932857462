package sh.cou.aperturo.editor

// ---- span descriptors ---- //
// Each descriptor ties a range of styled text to a ProseMirror node, mark
// or decoration.

sealed interface SpanDescriptor {
    /**
     * Every descriptor overrides this, so the covered span can be read without matching on the
     * subtype; an exhaustive when over this sealed type must handle any new one.
     */
    val range: CharRange

    /** Inline atom node, with the index of its block if known. */
    data class InlineAtom(override val range: CharRange, val node: PMNode, val blockIndex: Int?) : SpanDescriptor
    /** Block atom node. */
    data class BlockAtom(override val range: CharRange, val node: PMNode) : SpanDescriptor
    /**
     * ProseMirror mark over the range, holding the mark alone with no node or block index.
     */
    data class Mark(override val range: CharRange, val mark: PMMark) : SpanDescriptor
    /** List bullet or number. */
    data class ListMarker(override val range: CharRange) : SpanDescriptor
    /** Accent bar. */
    data class AccentBar(override val range: CharRange) : SpanDescriptor
    /** Horizontal rule line. */
    data class RuleLine(override val range: CharRange) : SpanDescriptor
    /** Whole callout block of the given kind. */
    data class CalloutBlock(override val range: CharRange, val kind: String) : SpanDescriptor
}
