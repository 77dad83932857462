package sh.cou.aperturo.app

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
