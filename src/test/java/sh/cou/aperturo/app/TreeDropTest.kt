package sh.cou.aperturo.app

import androidx.compose.runtime.mutableStateMapOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import uniffi.apertura_ffi.TreeNode

class TreeDropTest {
    private fun node(id: String, parent: String?, order: Double) =
        TreeNode(id, id, order, null, null, null, null, 0u, null, parent, null)

    // a [a1], b, c at the top level; rows 40 px high, stacked from y 0.
    private val tree = listOf(node("a", null, 1024.0), node("a1", "a", 1024.0), node("b", null, 2048.0), node("c", null, 3072.0))
    private val dropNodes = tree.map { DropNode(it.id, it.parentId, it.order) }
    private val rows = tree.map { TreeRow(it, if (it.parentId == null) 0 else 1) }
    private val bounds = mutableStateMapOf("a" to (0f to 40f), "a1" to (40f to 40f), "b" to (80f to 40f), "c" to (120f to 40f))

    @Test
    fun hoverZoneGivesParentAndOrder() {
        // Top quarter of b: before b, halfway between a and b.
        val before = resolveHover(rows, bounds, dropNodes, "c", 85f)
        assertEquals(DropPlacement("b", DropZone.BEFORE), before)
        assertEquals(null to 1536.0, TreeDrop.resolve(dropNodes, "c", "b", DropZone.BEFORE))
        // Middle of a: into a, after its last child.
        assertEquals(DropPlacement("a", DropZone.INSIDE), resolveHover(rows, bounds, dropNodes, "c", 20f))
        assertEquals("a" to 2048.0, TreeDrop.resolve(dropNodes, "c", "a", DropZone.INSIDE))
        // Bottom quarter of a1: after a1, the last child of a.
        assertEquals(DropPlacement("a1", DropZone.AFTER), resolveHover(rows, bounds, dropNodes, "b", 78f))
        assertEquals("a" to 2048.0, TreeDrop.resolve(dropNodes, "b", "a1", DropZone.AFTER))
    }

    @Test
    fun noTargetOnItselfItsSubtreeOrOutsideTheRows() {
        assertNull(resolveHover(rows, bounds, dropNodes, "a", 20f))
        assertNull(resolveHover(rows, bounds, dropNodes, "a", 60f))
        assertNull(resolveHover(rows, bounds, dropNodes, "b", 500f))
        assertNull(TreeDrop.resolve(dropNodes, "a", "a1", DropZone.AFTER))
    }
}
