/*
 * Applies editing operations to an immutable PMNode document tree: typing, splitting and joining
 * blocks, splitting and joining list items, and replacing text across several blocks. The applying
 * operations return a new tree, or null when the target position cannot take the edit. Each edit
 * checks the target by block index or by a path of child indices, rebuilds the touched nodes from
 * their inline runs, and swaps them in with copy. splittingInline and replaceInline cut runs at an
 * offset that counts each run's nodeSize, and count code points inside a text run.
 * coalesceTextRuns then merges neighbouring text runs whose marks are equal.
 */
package sh.cou.aperturo.editor

/**
 * Blocks whose children are read as inline runs. listItem is listed, but appendingToLastInline
 * steps into its children instead of appending to it.
 */
private val INLINE_BLOCKS = setOf("paragraph", "heading", "blockquote", "codeBlock", "listItem")
/**
 * Types that nodeAt and replacingDescendant may descend through. A path passing through any other
 * type, such as a text run, resolves to null.
 */
private val CONTAINER_NODES = setOf(
    "doc",
    "paragraph",
    "heading",
    "bulletList",
    "orderedList",
    "listItem",
    "blockquote",
    "codeBlock",
    "callout",
    "collapsible",
    "accordion",
    "accordionItem",
)

/**
 * Offsets inside a text run count code points, so a surrogate pair such as an emoji is never cut
 * in half.
 */
private fun String.codePointList(): List<Int> = codePoints().toArray().toList()

private fun List<Int>.toStringFromCodePoints(): String = buildString(size) {
    for (cp in this@toStringFromCodePoints) appendCodePoint(cp)
}

private fun text(s: String, marks: List<PMMark> = emptyList()) = PMNode(type = "text", text = s, marks = marks)

// ── Text input ───────────────────────────────────

// A top-level block without inline content of its own (a callout, a list) takes no text, split or
// join by index: null, rather than the block unchanged as if the edit had applied.
fun PMNode.applyingTextInput(blockIndex: Int, from: Int, length: Int, text: String): PMNode? {
    if (type != "doc" || blockIndex !in content.indices || content[blockIndex].type !in INLINE_BLOCKS) return null
    val updated = content[blockIndex].replaceInline(from, length, text) ?: return null
    return copy(content = content.toMutableList().also { it[blockIndex] = updated })
}

fun PMNode.applyingTextInput(path: List<Int>, from: Int, length: Int, text: String): PMNode? {
    // An empty path names no block. A longer path descends through container children, and only
    // the target and its ancestors are rebuilt.
    val first = path.firstOrNull() ?: return null
    if (path.size == 1) return applyingTextInput(first, from, length, text)
    return replacingDescendant(path) { it.replaceInline(from, length, text) }
}

// ── Split block ──────────────────────────────────

fun PMNode.applyingSplitBlock(blockIndex: Int, from: Int): PMNode? {
    // The left half keeps the block's type and attributes. The right half is inserted right after
    // it, so later blocks shift up one index.
    if (type != "doc" || blockIndex !in content.indices || content[blockIndex].type !in INLINE_BLOCKS) return null
    val block = content[blockIndex]
    val (left, rightContent) = block.splittingInline(from) ?: return null
    // A heading continues as a plain paragraph: a heading holding "Title", split at 2, gives
    // heading "Ti" and then paragraph "tle".
    val right = if (block.type == "heading") {
        PMNode("paragraph", content = rightContent)
    } else {
        block.withInline(rightContent)
    }
    val out = content.toMutableList()
    out[blockIndex] = left
    out.add(blockIndex + 1, right)
    return copy(content = out)
}

// ── Join backward ────────────────────────────────

fun PMNode.applyingJoinBackward(blockIndex: Int): PMNode? {
    if (type != "doc" || blockIndex <= 0 || blockIndex !in content.indices) return null
    val prev = content[blockIndex - 1]
    val cur = content[blockIndex]
    // A non-inline block joins only when it is empty. It is then removed and no text is added. A
    // non-empty list or callout is refused.
    if (cur.type !in INLINE_BLOCKS && cur.content.isNotEmpty()) return null
    // The merged block keeps the previous block's type and attributes. After a list, callout or
    // other container the text joins its last inline block; with none (a rule), nothing is joined.
    val merged = prev.appendingToLastInline(cur.inlineContent()) ?: return null
    val out = content.toMutableList()
    out[blockIndex - 1] = merged
    out.removeAt(blockIndex)
    return copy(content = out)
}

// ── Multi-block replace ──────────────────────────

fun PMNode.applyingMultiBlockReplace(
    fromBlock: Int,
    fromOffset: Int,
    toBlock: Int,
    toOffset: Int,
    replacement: String,
): PMNode? {
    if (fromBlock > toBlock) return null
    // Within one block the span becomes a text input. If toOffset is less than fromOffset the
    // length is 0, so the text is inserted at fromOffset.
    if (fromBlock == toBlock) return applyingTextInput(fromBlock, fromOffset, maxOf(0, toOffset - fromOffset), replacement)
    if (type != "doc" || fromBlock !in content.indices || toBlock !in content.indices) return null
    val from = content[fromBlock]
    val to = content[toBlock]
    if (from.type !in INLINE_BLOCKS || to.type !in INLINE_BLOCKS) return null
    // Only the runs before fromOffset in the first block and the runs after toOffset in the last
    // block survive. Whole blocks in between are dropped.
    val (fromLeft, _) = from.splittingInline(fromOffset) ?: return null
    val (_, toRight) = to.splittingInline(toOffset) ?: return null
    val prefixRuns = fromLeft.inlineContent()
    val middle = mutableListOf<PMNode>()
    middle.addAll(prefixRuns)
    // The typed text takes the marks of the last text run before the cut. If that prefix has no
    // text run, it takes no marks.
    if (replacement.isNotEmpty()) middle.add(text(replacement, trailingMarks(prefixRuns)))
    middle.addAll(toRight)
    // The merged block keeps the first block's type and attributes.
    val mergedBlock = from.withInline(coalesceTextRuns(middle))
    val out = content.toMutableList()
    // Removing from the highest index down keeps the lower indices valid. For example, fromBlock 1
    // and toBlock 3 removes 3, then 2, then writes the merged block at 1.
    for (i in toBlock downTo fromBlock + 1) out.removeAt(i)
    out[fromBlock] = mergedBlock
    return copy(content = out)
}

// ── List item split / join ────────────────────────

fun PMNode.applyingSplitListItem(path: List<Int>, from: Int): PMNode? {
    // A path shorter than 3 cannot name a list, an item and a paragraph, so it falls back to a
    // top-level split. An empty path uses index 0.
    if (path.size < 3) return applyingSplitBlock(path.firstOrNull() ?: 0, from)
    // The path holds the list's own path, then the item index, then the paragraph index. For
    // example, [2, 0, 0] is the first paragraph of the first item of the list at doc index 2.
    val listPath = path.dropLast(2)
    val itemIdx = path[path.size - 2]
    val list = nodeAt(listPath) ?: return null
    // The normalized copy is only read for its items. The rebuilt list starts from the original
    // node, so an orderedList keeps its type.
    val normalized = list.getAsListContainer() ?: return null
    val items = normalized.content
    if (itemIdx !in items.indices) return null
    val item = items[itemIdx]
    if (item.type != "listItem") return null
    val paraIdx = path.last()
    if (paraIdx !in item.content.indices || item.content[paraIdx].type != "paragraph") return null
    val (leftPara, rightRuns) = item.content[paraIdx].splittingInline(from) ?: return null
    val itemContent = item.content.toMutableList()
    itemContent[paraIdx] = leftPara
    // The left item keeps its other children, so content after the split paragraph stays with it.
    // The right item holds only a fresh paragraph. Neither item carries attributes.
    val leftItem = PMNode("listItem", content = itemContent)
    val rightItem = PMNode("listItem", content = listOf(PMNode("paragraph", content = rightRuns)))
    val newItems = items.toMutableList()
    newItems[itemIdx] = leftItem
    newItems.add(itemIdx + 1, rightItem)
    val newList = list.replacingContainerChildren(newItems)
    return replacingDescendant(listPath) { newList }
}

/**
 * A previous item absorbs the paragraph's runs. For the first item, the paragraph is lifted out of
 * the list instead, and this is allowed only for a list directly under the doc.
 */
fun PMNode.applyingJoinListItem(path: List<Int>): PMNode? {
    if (path.size < 3) return null
    val listPath = path.dropLast(2)
    val itemIdx = path[path.size - 2]
    val list = nodeAt(listPath) ?: return null
    val normalized = list.getAsListContainer() ?: return null
    val items = normalized.content
    if (itemIdx !in items.indices) return null
    val cur = items[itemIdx]
    val paraIdx = path.last()
    if (cur.type != "listItem" || paraIdx !in cur.content.indices || cur.content[paraIdx].type != "paragraph") return null
    val curRuns = cur.content[paraIdx].content
    val rest = cur.content.filterIndexed { i, _ -> i != paraIdx }
    if (itemIdx > 0) {
        val prev = items[itemIdx - 1]
        val prevPara = prev.content.firstOrNull()
        // The runs go to the previous item's first paragraph, not its last, so that item must
        // begin with a paragraph.
        if (prev.type != "listItem" || prevPara?.type != "paragraph") return null
        val newPrevContent = prev.content.toMutableList()
        newPrevContent[0] = PMNode("paragraph", content = coalesceTextRuns(prevPara.content + curRuns))
        // The item's other children (a nested list, more paragraphs) move after the previous item's.
        newPrevContent += rest
        val newItems = items.toMutableList()
        newItems[itemIdx - 1] = PMNode("listItem", content = newPrevContent)
        newItems.removeAt(itemIdx)
        val newList = list.replacingContainerChildren(newItems)
        return replacingDescendant(listPath) { newList }
    }
    if (listPath.size != 1 || type != "doc") return null
    val listIdx = listPath[0]
    if (listIdx !in content.indices) return null
    val liftedPara = PMNode("paragraph", content = curRuns)
    val newItems = items.toMutableList()
    newItems.removeAt(0)
    val out = content.toMutableList()
    // If this was the only item, the paragraph replaces the list. Otherwise it goes before the
    // shortened list: doc [p, list(A, B)] with path [1, 0, 0] becomes [p, A's paragraph, A's other
    // children, list(B)].
    if (newItems.isEmpty()) {
        out[listIdx] = liftedPara
    } else {
        out[listIdx] = list.replacingContainerChildren(newItems)
        out.add(listIdx, liftedPara)
    }
    // The item's other children follow the lifted paragraph.
    out.addAll(listIdx + 1, rest)
    return copy(content = out)
}

// ── Helpers ──────────────────────────────────────

fun PMNode.inlineContent(): List<PMNode> =
    if (type in INLINE_BLOCKS) content else emptyList()

/** [runs] appended to the last block holding inline content inside this node (a list's last item's
 *  paragraph, a callout's last paragraph), or null when it holds none. */
private fun PMNode.appendingToLastInline(runs: List<PMNode>): PMNode? =
    if (type in INLINE_BLOCKS && type != "listItem") withInline(content + runs)
    else content.lastOrNull()?.takeIf { type in CONTAINER_NODES }?.appendingToLastInline(runs)?.let { copy(content = content.dropLast(1) + it) }

/**
 * A node outside INLINE_BLOCKS comes back unchanged, and the given runs are dropped.
 */
fun PMNode.withInline(runs: List<PMNode>): PMNode =
    if (type in INLINE_BLOCKS) copy(content = runs) else this

/**
 * An orderedList is reported as a bulletList, so both list kinds pass the same check.
 */
private fun PMNode.getAsListContainer(): PMNode? = when (type) {
    "bulletList" -> this
    "orderedList" -> copy(type = "bulletList")
    else -> null
}

private fun PMNode.getContainerChildren(): List<PMNode>? =
    if (type in CONTAINER_NODES) content else null

private fun PMNode.replacingContainerChildren(c: List<PMNode>): PMNode =
    if (type in CONTAINER_NODES) copy(content = c) else this

/**
 * Takes one container child per path element. An empty path returns this node. A non-container
 * node or an out-of-range index gives null.
 */
private fun PMNode.nodeAt(path: List<Int>): PMNode? {
    if (path.isEmpty()) return this
    val children = getContainerChildren() ?: return null
    val idx = path[0]
    if (idx !in children.indices) return null
    return children[idx].nodeAt(path.drop(1))
}

/**
 * transform runs on the target, and each ancestor is copied with its one changed child. A failure
 * at any level makes the whole result null.
 */
private fun PMNode.replacingDescendant(path: List<Int>, transform: (PMNode) -> PMNode): PMNode? {
    if (path.isEmpty()) return transform(this)
    val children = getContainerChildren()?.toMutableList() ?: return null
    val idx = path[0]
    if (idx !in children.indices) return null
    children[idx] = children[idx].replacingDescendant(path.drop(1), transform) ?: return null
    return replacingContainerChildren(children)
}

/**
 * Pairs this block, holding the runs before from, with the runs after it. For example, take runs
 * "abc" and "defg" with nodeSize 3 and 4, and from 5. Then "abc" goes left, and the second run is
 * cut at local offset 2 into "de" and "fg". A from past the end leaves everything on the left.
 */
fun PMNode.splittingInline(from: Int): Pair<PMNode, List<PMNode>>? {
    val runs = inlineContent()
    val left = mutableListOf<PMNode>()
    val right = mutableListOf<PMNode>()
    var consumed = 0
    var emitted = false
    for (run in runs) {
        val runSize = run.nodeSize
        // The first run whose end reaches from is the one cut, so a from on a run boundary keeps
        // that run whole on the left.
        if (!emitted && consumed + runSize >= from) {
            val localOffset = from - consumed
            if (run.type == "text") {
                val chars = (run.text ?: "").codePointList()
                val lo = localOffset.coerceIn(0, chars.size)
                val l = chars.subList(0, lo)
                val r = chars.subList(lo, chars.size)
                if (l.isNotEmpty()) left.add(text(l.toStringFromCodePoints(), run.marks))
                if (r.isNotEmpty()) right.add(text(r.toStringFromCodePoints(), run.marks))
            } else {
                // A non-text run cannot be cut. It stays left unless from falls at its start.
                if (localOffset > 0) left.add(run) else right.add(run)
            }
            emitted = true
        } else if (!emitted) {
            left.add(run)
        } else {
            right.add(run)
        }
        consumed += runSize
    }
    return withInline(left) to right.toList()
}

/**
 * Deletes the span from from to from + length and inserts text there. Runs wholly outside the span
 * are kept, and text runs that straddle it are trimmed. Non-text runs overlapping the span match
 * no branch and are dropped.
 */
fun PMNode.replaceInline(from: Int, length: Int, text: String): PMNode {
    val runs = inlineContent()
    // Marks are read before cutting. For example, take runs "abc" and "def", from 2, length 2,
    // text "X". This gives "ab", "X" and "ef", and "X" takes the marks of "abc".
    val inheritMarks = markContext(from, runs)
    val before = mutableListOf<PMNode>()
    val after = mutableListOf<PMNode>()
    var consumed = 0
    val endOffset = from + length
    for (run in runs) {
        val runSize = run.nodeSize
        val runStart = consumed
        val runEnd = consumed + runSize
        when {
            runEnd <= from -> before.add(run)
            runStart >= endOffset -> after.add(run)
            run.type == "text" -> {
                val chars = (run.text ?: "").codePointList()
                if (runStart < from) {
                    val kept = chars.subList(0, (from - runStart).coerceIn(0, chars.size))
                    if (kept.isNotEmpty()) before.add(text(kept.toStringFromCodePoints(), run.marks))
                }
                if (runEnd > endOffset) {
                    val keepFrom = (endOffset - runStart).coerceIn(0, chars.size)
                    val kept = chars.subList(keepFrom, chars.size)
                    if (kept.isNotEmpty()) after.add(text(kept.toStringFromCodePoints(), run.marks))
                }
            }
        }
        consumed += runSize
    }
    val newRuns = mutableListOf<PMNode>()
    newRuns.addAll(before)
    if (text.isNotEmpty()) newRuns.add(text(text, inheritMarks))
    newRuns.addAll(after)
    return withInline(coalesceTextRuns(newRuns))
}

/**
 * At a run boundary the run ending there wins. For example, with "abc" bold and "def" plain,
 * offset 3 gives bold and offset 4 gives plain. Non-text runs leave the earlier marks in place.
 */
private fun markContext(offset: Int, runs: List<PMNode>): List<PMMark> {
    var consumed = 0
    var lastMarks: List<PMMark> = emptyList()
    for (run in runs) {
        val runSize = run.nodeSize
        if (consumed >= offset) return if (run.type == "text") run.marks else lastMarks
        if (run.type == "text") lastMarks = run.marks
        consumed += runSize
        if (consumed >= offset) return lastMarks
    }
    return lastMarks
}

// Marks of the last text run, or none if there is no text run.
private fun trailingMarks(runs: List<PMNode>): List<PMMark> {
    for (run in runs.asReversed()) {
        if (run.type == "text") return run.marks
    }
    return emptyList()
}

/**
 * Merges a text run into the one before it when both are text and their mark lists are equal. Any
 * non-text run keeps the runs on either side of it apart.
 */
private fun coalesceTextRuns(runs: List<PMNode>): List<PMNode> {
    val out = mutableListOf<PMNode>()
    for (run in runs) {
        val last = out.lastOrNull()
        if (run.type == "text" && last?.type == "text" && last.marks == run.marks) {
            out[out.size - 1] = text((last.text ?: "") + (run.text ?: ""), run.marks)
        } else {
            out.add(run)
        }
    }
    return out
}
