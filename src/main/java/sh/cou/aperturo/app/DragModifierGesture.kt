package sh.cou.aperturo.app

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.input.pointer.PointerInputScope
import uniffi.apertura_ffi.TreeNode

/** Long-press drag of a tree row: tracks the hovered drop target while dragging
 *  and moves the node when the drag ends. */
internal suspend fun PointerInputScope.detectRowDrag(
    node: TreeNode,
    draggingId: MutableState<String?>,
    dropTarget: MutableState<DropPlacement?>,
    dropNodes: List<DropNode>,
    expanded: SnapshotStateMap<String, Boolean>,
    vm: AppViewModel,
    rowBounds: SnapshotStateMap<String, Pair<Float, Float>>,
    rows: List<TreeRow>,
) = detectDragGesturesAfterLongPress(
    onDragStart = DragStartHandler(node, draggingId, dropTarget),
    onDragEnd = DragEndHandler(dropNodes, dropTarget, draggingId, expanded, vm),
    onDragCancel = DragCancelHandler(draggingId, dropTarget),
    onDrag = DragMoveHandler(rowBounds, node, rows, dropNodes, dropTarget),
)
