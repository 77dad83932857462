/*
 * On layout, stores the row's top y in root coordinates and its height under the node id, which
 * are the bounds DragMoveHandler reads while dragging.
 */
package sh.cou.aperturo.app

import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import uniffi.apertura_ffi.TreeNode

internal class DragRowBoundsRecorder(
    private val rowBounds: SnapshotStateMap<String, Pair<Float, Float>>,
    private val node: TreeNode,
) : (LayoutCoordinates) -> Unit {
    override fun invoke(co: LayoutCoordinates) {
        rowBounds[node.id] = co.localToRoot(Offset.Zero).y to co.size.height.toFloat()
    }
}
