/*
 * During a drag, each pointer change is consumed and the hovered drop target is recomputed. The y
 * passed on is the dragged row's recorded root top plus the pointer's y within the row, so a top
 * of 300 and a pointer y of 40 give 340.
 */
package sh.cou.aperturo.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import uniffi.apertura_ffi.TreeNode

internal class DragMoveHandler(
    private val rowBounds: SnapshotStateMap<String, Pair<Float, Float>>,
    private val node: TreeNode,
    private val rows: List<TreeRow>,
    private val dropNodes: List<DropNode>,
    private val dropTarget: MutableState<DropPlacement?>,
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(
        change: PointerInputChange,
        offset: Offset,
    ) {
        change.consume()
        val rb = rowBounds[node.id]
        // With no recorded bounds for the row, the previous target stays as it was.
        if (rb != null) {
            dropTarget.value =
                resolveHover(rows, rowBounds, dropNodes, node.id, rb.first + change.position.y)
        }
    }
}
