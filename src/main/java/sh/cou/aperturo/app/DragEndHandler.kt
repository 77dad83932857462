/*
 * Completes a drag. If a drop target and a dragged id are both set, TreeDrop.resolve gives the new
 * parent and order, and the view model moves the node.
 */
package sh.cou.aperturo.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class DragEndHandler(
    private val dropNodes: List<DropNode>,
    private val dropTarget: MutableState<DropPlacement?>,
    private val draggingId: MutableState<String?>,
    private val expanded: SnapshotStateMap<String, Boolean>,
    private val vm: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        val dt = dropTarget.value
        val dragId = draggingId.value
        if (dt != null && dragId != null) {
            val pair = TreeDrop.resolve(dropNodes, dragId, dt.targetId, dt.zone)
            if (pair != null) {
                val newParentId = pair.first
                val order = pair.second
                // An INSIDE drop also marks the target row as expanded.
                if (dt.zone == DropZone.INSIDE) {
                    expanded[dt.targetId] = true
                }
                vm.moveNode(dragId, newParentId, order)
            }
        }
        // Drag state is cleared even when nothing was hovered or resolve returned null.
        draggingId.value = null
        dropTarget.value = null
    }
}
