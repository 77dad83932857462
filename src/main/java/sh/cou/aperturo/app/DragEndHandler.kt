package sh.cou.aperturo.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class DragEndHandler(
    private val dropNodes: List<DropNode>,
    private val dropTargetDelegate: MutableState<DropPlacement?>,
    private val draggingIdDelegate: MutableState<String?>,
    private val expanded: SnapshotStateMap<String, Boolean>,
    private val vm: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        val dt = dropTargetDelegate.value
        val dragId = draggingIdDelegate.value
        // A move happens only when both a dragged id and a hover target exist.
        if (dt != null && dragId != null) {
            val pair = TreeDrop.resolve(dropNodes, dragId, dt.targetId, dt.zone)
            if (pair != null) {
                val map = expanded
                val model = vm
                val s = pair.first
                val doubleValue = pair.second
                // An INSIDE drop marks the target expanded before the move is requested.
                if (dt.zone == DropZone.INSIDE) {
                    map[dt.targetId] = true
                }
                model.moveNode(dragId, s, doubleValue)
            }
        }
        // Cleared on every end, including when resolve returns null.
        draggingIdDelegate.value = null
        dropTargetDelegate.value = null
    }
}
