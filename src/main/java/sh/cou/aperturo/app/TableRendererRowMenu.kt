/*
 * Builds the four row actions of a tree row's dropdown menu. Each item sets rowMenu to false,
 * closing the menu, before it acts on the row through the view model or through renameTarget.
 */
package sh.cou.aperturo.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FileDownload
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uniffi.apertura_ffi.TreeNode

@Composable
internal fun ColumnScope.TableRendererRowMenu(
    rowMenu: MutableState<Boolean>, vm: AppViewModel, row: TreeNode,
    scope: CoroutineScope, renameTarget: MutableState<TreeNode?>,
) {
    DropdownMenuItem(
        text = { Text("Open") },
        onClick = { rowMenu.value = false; vm.openDoc(row.id) },
    )
    // Rename does not rename anything here; it only stores the row in renameTarget for other code
    // to read.
    DropdownMenuItem(
        text = { Text("Rename") },
        onClick = { rowMenu.value = false; renameTarget.value = row },
    )
    // Only Export is launched in the given scope, so the click returns before exportText finishes.
    DropdownMenuItem(
        text = { Text("Export") },
        onClick = { rowMenu.value = false; scope.launch { vm.exportText(row.id) } },
        leadingIcon = { Icon(Icons.Outlined.FileDownload, contentDescription = null) },
    )
    DropdownMenuItem(
        text = { Text("Delete") },
        onClick = { rowMenu.value = false; vm.deleteNode(row.id) },
    )
}
