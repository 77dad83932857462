/*
 * Click callback that hides the tile's menu, then duplicates the tile through the view model.
 */
package sh.cou.aperturo.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uniffi.apertura_ffi.TreeNode

internal class DuplicateClick(
    private val scope: CoroutineScope,
    private val menuState: MutableState<Boolean>,
    private val vm: AppViewModel,
    private val tile: TreeNode,
) : () -> Unit {
    override fun invoke() {
        menuState.value = false
        // Duplication runs in a coroutine on the supplied scope, not inline in the click handler.
        scope.launch { vm.duplicateNode(tile.id) }
    }
}
