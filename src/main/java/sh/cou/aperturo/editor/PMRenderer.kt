/*
 * Renders a document in one pass through a private Builder, which holds four pieces of shared
 * state: the output text, the position-map blocks, the style spans and a PM cursor. Each top-level
 * child appends its text and usually one Block that pairs its PM range with its character range.
 * Lists instead emit one Block per item. Header and meta nodes emit nothing but still advance the
 * cursor. A new Builder is made for every render call, so no state carries over between documents.
 */
package sh.cou.aperturo.editor

/**
 * Renders a ProseMirror document into flat text for display, together with a
 * [PMPositionMap] from the rendered text back to PM positions and the span
 * descriptors used for styling.
 *
 * Inline atoms render as one object-replacement character and hard breaks as
 * one line separator; each occupies a single PM position.
 */
class PMRenderer {

    data class RenderOutput(
        val text: String,
        val positionMap: PMPositionMap,
        val spans: List<SpanDescriptor>
    )

    fun render(doc: PMNode): RenderOutput {
        val builder = Builder()
        builder.appendDoc(doc)
        val text = builder.sb.toString()
        /**
         * The map gets the total text length and the final cursor. The final cursor equals the sum
         * of the top-level children's nodeSize values, or 0 when the document has no content.
         */
        val map = PMPositionMap(builder.blocks.toList(), builder.sb.length, builder.pmCursor)
        return RenderOutput(text = text, positionMap = map, spans = builder.spans.toList())
    }

    private val ATOM_CHAR = '\uFFFC'
    private val HARD_BREAK_CHAR = '\u2028'

    private inner class Builder {
        val sb = StringBuilder()
        val blocks = mutableListOf<PMPositionMap.Block>()
        val spans = mutableListOf<SpanDescriptor>()
        /**
         * Holds the PM position where the next top-level block starts. It begins at 0, and each
         * child's nodeSize is added in turn, so children of sizes 5, 2 and 7 leave it at 14.
         */
        var pmCursor: UInt = 0u

        // Inline segments of the block being rendered; reset per top-level block and per list item.
        private var pendingSegments = mutableListOf<PMPositionMap.InlineSegment>()

        /**
         * Hands over the current list and installs a fresh one, so the Block that receives it is
         * not changed by segments recorded later.
         */
        private fun takeSegments(): List<PMPositionMap.InlineSegment> {
            val segs = pendingSegments
            pendingSegments = mutableListOf()
            return segs
        }

        /** Records the text appended since [from] as one inline segment; empty segments are skipped. */
        private fun recordSegment(from: Int, pmLength: Int, isAtom: Boolean) {
            // CharRange is built from a start and a length in every call in this file, so this
            // length is the number of chars written since from.
            val length = sb.length - from
            // A segment is dropped only when both lengths are zero or less; an empty text node
            // gives 0 and 0 and leaves no segment.
            if (length <= 0 && pmLength <= 0) return
            pendingSegments += PMPositionMap.InlineSegment(CharRange(from, length), pmLength, isAtom)
        }

        fun appendDoc(doc: PMNode) {
            // A null content list leaves empty text, no blocks and a cursor of 0.
            val children = doc.docContent ?: return
            // Blocks are separated by '\n' and none follows the last one, so three blocks produce
            // two newlines.
            children.forEachIndexed { index, child ->
                appendTopLevel(child, index, isLast = index == children.size - 1)
            }
        }

        private fun appendTopLevel(node: PMNode, blockIndex: Int, isLast: Boolean) {
            val pmStart = pmCursor
            val charStart = sb.length
            // Starts a fresh segment list for this block.
            pendingSegments = mutableListOf()  // per-top-level-block accumulator
            when (node.type) {
                "paragraph" -> {
                    renderInline(node.content, blockIndex)
                }
                "heading" -> {
                    renderInline(node.content, blockIndex)
                }
                "blockquote" -> {
                    // Block-level container: recurse into content flatly
                    // (paragraph children inside blockquote contribute text)
                    val flatContent = flattenInline(node.content)
                    // Nested paragraphs are joined with no separator, and the open and close
                    // tokens of the inner nodes appear in no segment.
                    renderInline(flatContent, blockIndex)
                    // The bar covers the block's text but not its trailing newline, which is
                    // appended only at the end of this method.
                    spans += SpanDescriptor.AccentBar(CharRange(charStart, sb.length - charStart))
                }
                "collapsible", "accordion" -> {
                    // Header text lies inside the block's char range but inside no inline segment.
                    // Accordion gets no header, because appendContainerHeader has no case for it.
                    appendContainerHeader(node)
                    // Flatten nested blocks into inline content
                    val flatContent = flattenInline(node.content)
                    renderInline(flatContent, blockIndex)
                }
                "callout" -> {
                    appendContainerHeader(node)
                    val flatContent = flattenInline(node.content)
                    renderInline(flatContent, blockIndex)
                    spans += SpanDescriptor.CalloutBlock(CharRange(charStart, sb.length - charStart),
                        kind = node.attrs["type"] as? String ?: "note")
                }
                "bulletList" -> {
                    appendList(node, blockIndex, isLast, ordered = false)
                    // Returning here skips the shared ending, so no Block and no newline are added
                    // for the list node itself; appendList writes both per item.
                    return  // appendList advances pmCursor internally
                }
                "orderedList" -> {
                    appendList(node, blockIndex, isLast, ordered = true)
                    return
                }
                "codeBlock" -> {
                    renderInline(node.content, blockIndex)
                }
                "horizontalRule" -> {
                    // Writes eight chars and records no segment; the block's kind makes it not
                    // inline-editable.
                    sb.append("⎯".repeat(8))  // visual line placeholder
                    spans += SpanDescriptor.RuleLine(CharRange(charStart, sb.length - charStart))
                }
                "documentHeader" -> {
                    // Not rendered; only advances the PM cursor
                    pmCursor = pmStart + node.nodeSize.toUInt()
                    return
                }
                "documentMeta" -> {
                    // Not rendered; only advances the PM cursor
                    pmCursor = pmStart + node.nodeSize.toUInt()
                    return
                }
                "fileBlock" -> {
                    // Rendered as a single atom card — document-upload node
                    appendBlockAtomCard(node)
                }
                "docEmbed" -> {
                    // Rendered as a single atom card — document-reference node
                    appendBlockAtomCard(node)
                }
                "mathBlock" -> {
                    appendBlockAtomCard(node)
                }
                "button" -> {
                    appendBlockAtomCard(node)
                }
                else -> {
                    // Unknown: render as placeholder text
                    sb.append("(${node.type})")
                }
            }
            // The separator is counted in charLen, so each block's char range includes its own
            // trailing newline.
            if (!isLast) sb.append('\n')
            val charLen = sb.length - charStart
            val kind = blockKind(node)
            // The cursor is derived from nodeSize, not from what was rendered, so skipped or
            // flattened inline content cannot shift the positions of later blocks.
            pmCursor = pmStart + node.nodeSize.toUInt()
            // Example: the first of two blocks with text "Hi" and a nodeSize of 4 gets the char
            // range (0, 3) and PM positions 0 to 4, and the next block starts at char 3 and PM
            // position 4.
            blocks += PMPositionMap.Block(
                blockIndex = blockIndex,
                pmStart = pmStart,
                pmEnd = pmStart + node.nodeSize.toUInt(),
                charRange = CharRange(charStart, charLen),
                isInlineEditable = isInlineEditableKind(kind),
                kind = kind,
                segments = takeSegments()
            )
        }

        /** Writes the header line for collapsible and callout containers; other types get none. */
        private fun appendContainerHeader(node: PMNode) {
            when (node.type) {
                "collapsible" -> {
                    val open = node.attrs["open"] as? Boolean ?: false
                    val label = node.attrs["label"] as? String ?: "Details"
                    // With no label the header shows "Details", while blockKind records "" for the
                    // same node.
                    sb.append(if (open) "▼  " else "▸  ").append(label).append('\n')
                }
                "callout" -> {
                    val title = node.attrs["title"] as? String ?: ""
                    val ctype = node.attrs["type"] as? String ?: "note"
                    // An empty title falls back to the type with a capital first letter, so type
                    // "warning" gives "Warning".
                    sb.append(title.ifEmpty { ctype.replaceFirstChar { it.uppercase() } })
                        .append('\n')
                }
            }
        }

        private fun appendBlockAtomCard(node: PMNode) {
            // docEmbed also replaces an empty label with "Untitled", not only a missing one.
            val label = when (node.type) {
                "fileBlock" -> node.attrs["filename"] as? String ?: ""
                "docEmbed" -> (node.attrs["label"] as? String)?.takeIf { it.isNotEmpty() } ?: "Untitled"
                "mathBlock" -> node.attrs["expression"] as? String ?: ""
                "button" -> node.attrs["label"] as? String ?: "Button"
                else -> node.type
            }
            sb.append("▣  ").append(label)
            // The +3 covers the three-char prefix, so the label "a.pdf" gives a span of length 8
            // that ends at the current text end. No segment is recorded for the card.
            spans += SpanDescriptor.BlockAtom(
                range = CharRange(sb.length - (label.length + 3), label.length + 3),
                node = node
            )
        }

        private fun appendList(
            node: PMNode, blockIndex: Int, isLast: Boolean, ordered: Boolean
        ) {
            val listStartPos = pmCursor
            // Item numbers are start plus index, so start 3 numbers three items as 3, 4 and 5.
            val start = (node.attrs["start"] as? Number)?.toInt() ?: 1
            // Tracks where each item begins in PM terms, starting just past the list's open token.
            var itemPmCursor = listStartPos + 1u  // +1 for list node open token
            node.content.forEachIndexed { index, item ->
                val itemCharStart = sb.length
                val itemNumber = start + index
                // The level is always 0, because lists nested inside an item are flattened into
                // that item's text.
                val kind = if (ordered) PMPositionMap.BlockKind.OrderedListItem(0, itemNumber)
                else PMPositionMap.BlockKind.BulletListItem(0)
                val marker = if (ordered) "$itemNumber.\t" else "•\t"
                sb.append(marker)
                spans += SpanDescriptor.ListMarker(CharRange(itemCharStart, marker.length))
                // This becomes contentCharOffset, so the item's editable text begins after the
                // marker.
                val markerLen = sb.length - itemCharStart

                // Flatten listItem → inline nodes
                val flatContent = flattenInline(listOf(item))
                pendingSegments = mutableListOf()
                // Inline atom spans inside list items carry a null block index instead of
                // blockIndex.
                renderInline(flatContent, null)

                // Only inline nodes are summed, so the open and close tokens of paragraphs or
                // containers inside the item are not counted.
                var flatPmSize = 0
                flatContent.forEach { flatPmSize += it.nodeSize }

                // The newline is dropped only for the last item of a list that is also the last
                // top-level block.
                val isLastOverall = index == node.content.size - 1 && isLast
                if (!isLastOverall) sb.append('\n')

                // A paragraph-wrapped item's content starts one PM position further in
                val wrapsParagraph = listItemWrapsParagraph(item)
                val contentPmStart = itemPmCursor + (if (wrapsParagraph) 1u else 0u)

                // For example, an item at PM position 1 that wraps a paragraph starts its content
                // at 2, and with flatPmSize 2 ends at 5. Its path adds the paragraph index 0 only
                // in that case.
                blocks += PMPositionMap.Block(
                    blockIndex = blockIndex,
                    pmStart = contentPmStart,
                    pmEnd = contentPmStart + 1u + flatPmSize.toUInt(),
                    charRange = CharRange(itemCharStart, sb.length - itemCharStart),
                    isInlineEditable = true,
                    kind = kind,
                    contentCharOffset = markerLen,
                    path = if (wrapsParagraph) listOf(blockIndex, index, 0) else listOf(blockIndex, index),
                    segments = takeSegments()
                )
                // The cursor advances by the whole item's size, whatever part of it was rendered.
                itemPmCursor += item.nodeSize.toUInt()
            }
            // The list's nodeSize sets the cursor, so its close token is covered even though no
            // item Block includes it.
            pmCursor = listStartPos + node.nodeSize.toUInt()
        }

        private fun renderInline(nodes: List<PMNode>, atomBlockIndex: Int?) {
            nodes.forEach { node ->
                val nodeStart = sb.length
                // Inline types not matched below write nothing and record no segment.
                when (node.type) {
                    "text" -> {
                        // A null text is treated as empty, so its segment is skipped.
                        val t = node.text ?: ""
                        sb.append(t)
                        // Each mark gets its own span over the same range.
                        node.marks.forEach { mark ->
                            spans += SpanDescriptor.Mark(CharRange(nodeStart, t.length), mark)
                        }
                        // The PM length comes from scalarLen and is stored apart from the char
                        // length, so the two can differ for the same text.
                        recordSegment(nodeStart, scalarLen(t), false)
                    }
                    "hardBreak" -> {
                        sb.append(HARD_BREAK_CHAR)
                        // The segment is marked as an atom, but no InlineAtom span is created for
                        // a hard break.
                        recordSegment(nodeStart, 1, true)
                    }
                    "mention", "docLink", "mathInline", "proseIcon", "kbd", "badge" ->
                    {
                        sb.append(ATOM_CHAR)
                        spans += SpanDescriptor.InlineAtom(CharRange(nodeStart, 1), node, atomBlockIndex)
                        recordSegment(nodeStart, 1, true)
                    }
                    else -> {
                        // Other inline types are not rendered
                    }
                }
            }
        }

        /** Flatten block-level containers into inline content sequences.
         * Walks document-order; does NOT interleave across parents. */
        private fun flattenInline(nodes: List<PMNode>): List<PMNode> {
            // Nodes of any type not listed below are dropped, including horizontal rules, file
            // blocks, embeds, math blocks, buttons and unknown types.
            val out = mutableListOf<PMNode>()
            nodes.forEach { node ->
                when (node.type) {
                    "text", "hardBreak", "mention", "mathInline", "docLink",
                    "proseIcon", "kbd", "badge" ->
                        out += node
                    "paragraph", "heading", "blockquote", "collapsible",
                    "accordion", "callout", "codeBlock", "orderedList",
                    "bulletList", "listItem", "accordionItem",
                    "documentHeader", "documentMeta" ->
                        out += flattenInline(node.content)
                }
            }
            return out
        }

        /**
         * Returns true only for a listItem whose first child is a paragraph.
         */
        private fun listItemWrapsParagraph(item: PMNode): Boolean =
            item.type == "listItem" && item.content.firstOrNull()?.type == "paragraph"

        /**
         * button and any unlisted type map to Unknown. fileBlock and mathBlock reuse DocEmbed, and
         * mathBlock gets an empty id and no label.
         */
        private fun blockKind(node: PMNode): PMPositionMap.BlockKind = when (node.type) {
            "paragraph" -> PMPositionMap.BlockKind.Paragraph
            "heading" -> PMPositionMap.BlockKind.Heading(
                (node.attrs["level"] as? Number)?.toInt() ?: 1
            )
            "blockquote" -> PMPositionMap.BlockKind.Blockquote
            "collapsible" -> PMPositionMap.BlockKind.Collapsible(
                label = node.attrs["label"] as? String ?: "",
                open = node.attrs["open"] as? Boolean ?: false
            )
            "accordion" -> PMPositionMap.BlockKind.Accordion
            "callout" -> PMPositionMap.BlockKind.Callout(
                kind = node.attrs["type"] as? String ?: "note",
                title = node.attrs["title"] as? String ?: "",
                icon = node.attrs["icon"] as? String ?: ""
            )
            "codeBlock" -> PMPositionMap.BlockKind.CodeBlock(node.attrs["language"] as? String)
            "horizontalRule" -> PMPositionMap.BlockKind.HorizontalRule
            "docEmbed" -> PMPositionMap.BlockKind.DocEmbed(
                docId = node.attrs["docId"] as? String ?: "",
                label = node.attrs["label"] as? String
            )
            "fileBlock" -> PMPositionMap.BlockKind.DocEmbed(
                docId = node.attrs["uploadId"] as? String ?: "",
                label = node.attrs["filename"] as? String
            )
            "mathBlock" -> PMPositionMap.BlockKind.DocEmbed(docId = "", label = null)
            else -> PMPositionMap.BlockKind.Unknown
        }

        /**
         * Only horizontal rules, Unknown kinds and DocEmbed kinds are marked not editable, which
         * covers file, embed, math, button and unknown blocks.
         */
        private fun isInlineEditableKind(kind: PMPositionMap.BlockKind): Boolean = when (kind) {
            PMPositionMap.BlockKind.HorizontalRule -> false
            PMPositionMap.BlockKind.Unknown -> false
            is PMPositionMap.BlockKind.DocEmbed -> false
            else -> true
        }
    }
}
