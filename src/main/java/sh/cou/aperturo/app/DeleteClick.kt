/*
 * Click callback that hides the tile's menu, then deletes that tile by id through the view model.
 */
package sh.cou.aperturo.app

import androidx.compose.runtime.MutableState
import uniffi.apertura_ffi.TreeNode

internal class DeleteClick(
    private val vm: AppViewModel,
    private val tile: TreeNode,
    private val menuState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menuState.value = false
        vm.deleteNode(tile.id)
    }
}
