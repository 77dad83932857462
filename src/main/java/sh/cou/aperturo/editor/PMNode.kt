package sh.cou.aperturo.editor

/**
 * Generic ProseMirror node.
 *
 * The editor keeps the document as a raw PM-shaped tree and computes
 * node positions from it.
 */
data class PMNode(
    val type: String,
    val content: List<PMNode> = emptyList(),
    val text: String? = null,
    val marks: List<PMMark> = emptyList(),
    val attrs: Map<String, Any?> = emptyMap(),
) {
    /** ProseMirror position size of this node. */
    val nodeSize: Int
        get() = when (type) {
            "text" -> scalarLen(text ?: "")
            "doc" -> content.sumOf { it.nodeSize }
            in ATOM_TYPES -> 1
            in CONTAINER_TYPES -> 2 + content.sumOf { it.nodeSize }
            else -> 0
        }

    /** Content size (size of inline content inside a node). */
    val contentSize: Int
        get() = when (type) {
            "doc" -> content.sumOf { it.nodeSize }
            in CONTAINER_TYPES -> content.sumOf { it.nodeSize }
            else -> 0
        }

    /** Convenience accessor for doc-level content nodes. */
    val docContent: List<PMNode>?
        get() = if (type == "doc") content else null

    /**
     * The content range [start, end) of the `blockIndex`-th top-level
     * block. Null if `blockIndex` is out of bounds or the node is not a doc.
     */
    fun blockContentRange(blockIndex: Int): Pair<UInt, UInt>? {
        if (type != "doc" || blockIndex < 0 || blockIndex >= content.size) return null
        var offset = 0
        for (i in 0 until blockIndex) {
            offset += content[i].nodeSize
        }
        // For example, if the earlier blocks have sizes 5 and 3, block 2's content starts at 9.
        val start = offset + 1 // +1 to skip the opening delimiter of the block
        // Atom blocks have a content size of 0, so their range is empty.
        val length = content[blockIndex].contentSize
        return Pair(start.toUInt(), (start + length).toUInt())
    }

    // ---- References (docLink/docEmbed targets) ----

    fun getReferencedDocIds(): Set<String> {
        return buildSet { collectDocIds(this) }
    }

    private fun collectDocIds(into: MutableSet<String>) {
        // Empty or non-string docId values are skipped, and duplicates collapse into the set.
        if (type == "docLink" || type == "docEmbed") {
            (attrs["docId"] as? String)?.takeIf { it.isNotEmpty() }?.let { into.add(it) }
        }
        for (child in content) {
            child.collectDocIds(into)
        }
    }

    companion object {
        /**
         * Atom nodes take exactly one position. Types that are in neither set count as zero.
         */
        val ATOM_TYPES: Set<String> = setOf(
            "hardBreak", "horizontalRule", "docLink", "docEmbed",
            "fileBlock",
            "mathBlock", "mathInline", "kbd", "proseIcon",
            "badge", "button",
            "mention",
            "metaField",
        )

        /**
         * Container nodes add 2 positions, one for their opening token and one for their closing
         * token.
         */
        val CONTAINER_TYPES: Set<String> = setOf(
            "paragraph", "heading", "bulletList", "orderedList", "listItem",
            "codeBlock", "blockquote", "callout", "collapsible", "accordion",
            "accordionItem",
            "documentHeader",
            "documentMeta",
        )
    }
}

/** Code-point count of [s]. */
fun scalarLen(s: String): Int = s.codePointCount(0, s.length)
