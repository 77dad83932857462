package sh.cou.aperturo.app

import androidx.compose.runtime.snapshots.SnapshotStateMap

/** A tree node as the drop resolution sees it: its id, parent and sibling order. */
internal data class DropNode(val id: String, val parentId: String?, val order: Double)

/** Where on the target row a drop lands: above it, below it, or into it as a child. */
internal enum class DropZone { BEFORE, AFTER, INSIDE }

/**
 * Resolves a drag-and-drop in the document tree into the dragged node's new
 * parent and order.
 */
internal object TreeDrop {
    /**
     * Where [dragging] lands when dropped on [target] in [zone]: the new parent
     * id and order, or null when the drop is onto itself, into its own subtree,
     * or onto an unknown target.
     */
    fun resolve(nodes: List<DropNode>, dragging: String, target: String, zone: DropZone): Pair<String?, Double>? {
        if (dragging == target) return null
        // With duplicate ids, the last node in the list wins.
        val byId = nodes.associateBy { it.id }
        // Refuse dropping a node into its own subtree; the hop cap guards against parent cycles.
        var cur: String? = target
        var hops = 0
        while (cur != null && hops < 10000) {
            if (cur == dragging) return null
            cur = byId[cur]?.parentId
            hops++
        }
        val t = byId[target] ?: return null

        // Children of [parent] without the dragged node, in order.
        fun siblings(parent: String?): List<DropNode> =
            nodes.filter { it.parentId == parent && it.id != dragging }.sortedBy { it.order }

        return when (zone) {
            DropZone.BEFORE -> {
                val s = siblings(t.parentId)
                // If the target is absent, it counts as the first slot. For example, prev 1024 and
                // target 2048 give 1536.
                val idx = s.indexOfFirst { it.id == target }.coerceAtLeast(0)
                val prev = if (idx > 0) s[idx - 1] else null
                t.parentId to computeOrderBetween(prev?.order, t.order)
            }
            DropZone.AFTER -> {
                val s = siblings(t.parentId)
                var i = s.indexOfFirst { it.id == target }
                // If the target is absent, anchor on the last sibling instead.
                if (i < 0) i = maxOf(s.size - 1, 0)
                val next = if (i + 1 < s.size) s[i + 1] else null
                t.parentId to computeOrderBetween(t.order, next?.order)
            }
            DropZone.INSIDE -> {
                val kids = siblings(target)
                // Appends after the last child; a childless target gets the current time.
                target to computeOrderBetween(kids.lastOrNull()?.order, null)
            }
        }
    }
}

/**
 * Order value between two neighbours: their midpoint when both exist, 1024
 * beyond the only neighbour at an end, and the current time in milliseconds
 * when there is no neighbour at all.
 */
internal fun computeOrderBetween(prev: Double?, next: Double?): Double = when {
    prev != null && next != null -> (prev + next) / 2.0
    // For example, next 1024 gives 0.0; repeated front inserts drive orders negative.
    prev == null && next != null -> next - 1024.0
    prev != null && next == null -> prev + 1024.0
    else -> System.currentTimeMillis().toDouble()
}

/** The row a dragged node hovers over and the zone of that row. */
internal data class DropPlacement(val targetId: String, val zone: DropZone)

/**
 * The drop target under root y [y]: the row whose recorded bounds (root top, height) hold it,
 * with its top quarter BEFORE, bottom quarter AFTER and the middle INSIDE. Null over no row, over
 * the dragged row, or where [TreeDrop.resolve] would refuse the drop (into its own subtree).
 */
internal fun resolveHover(
    rows: List<TreeRow>,
    rowBounds: SnapshotStateMap<String, Pair<Float, Float>>,
    dropNodes: List<DropNode>,
    draggingId: String,
    y: Float,
): DropPlacement? {
    val row = rows.firstOrNull { r ->
        val b = rowBounds[r.node.id]
        b != null && y >= b.first && y < b.first + b.second
    } ?: return null
    val (top, height) = rowBounds[row.node.id] ?: return null
    val f = (y - top) / height
    val zone = when {
        f < 0.25f -> DropZone.BEFORE
        f > 0.75f -> DropZone.AFTER
        else -> DropZone.INSIDE
    }
    return DropPlacement(row.node.id, zone)
        .takeIf { TreeDrop.resolve(dropNodes, draggingId, it.targetId, zone) != null }
}
