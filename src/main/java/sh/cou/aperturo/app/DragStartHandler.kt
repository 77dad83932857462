/*
 * At drag start, marks this node as the one being dragged and clears any drop target left from an
 * earlier drag.
 */
package sh.cou.aperturo.app

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import uniffi.apertura_ffi.TreeNode

internal class DragStartHandler(
    private val node: TreeNode,
    private val draggingId: MutableState<String?>,
    private val dropTarget: MutableState<DropPlacement?>,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        draggingId.value = node.id
        dropTarget.value = null
    }
}
