/*
 * Click callback that hides the tile's menu and sets this tile as the current rename target.
 */
package sh.cou.aperturo.app

import androidx.compose.runtime.MutableState
import uniffi.apertura_ffi.TreeNode

internal class RenameClick(
    private val tile: TreeNode,
    private val menuState: MutableState<Boolean>,
    private val renameTargetState: MutableState<TreeNode?>,
) : () -> Unit {
    override fun invoke() {
        menuState.value = false
        renameTargetState.value = tile
    }
}
