package sh.cou.aperturo.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uniffi.apertura_ffi.TreeNode

/**
 * Items of a node's context menu in the outline. Every item closes the menu before it acts.
 */
@Composable
internal fun ColumnScope.OutlineMenuContent(
    node: TreeNode,
    scope: CoroutineScope,
    vm: AppViewModel,
    tree: List<TreeNode>,
    docId: String,
    collapsed: SnapshotStateMap<String, Boolean>,
    menuState: MutableState<Boolean>,
    editingIdState: MutableState<String?>
) {
    // Each onClick is remembered on the values it reads, so recomposition reuses the same lambda
    // until one of those keys changes.
    DropdownMenuItem(
        text = { Text("Add child") },
        onClick = remember(node, scope, vm) {
            {
                menuState.value = false
                // Expand the node so the new child is visible
                collapsed[node.id] = false
                startNew(scope, vm, editingIdState, node.id)
            }
        }
    )
    DropdownMenuItem(
        text = { Text("Edit") },
        onClick = remember(node) {
            {
                menuState.value = false
                // A single nullable id holds the node being edited, so editing this node ends
                // editing of any other.
                editingIdState.value = node.id
            }
        }
    )
    DropdownMenuItem(
        text = { Text("Duplicate") },
        onClick = remember(scope, vm, node) {
            {
                menuState.value = false
                // Duplication runs in the given scope, so the click returns before it finishes,
                // and it stops if that scope is cancelled.
                scope.launch {
                    vm.duplicateNode(node.id)
                }
            }
        },
        leadingIcon = { Icon(Icons.Default.Add, contentDescription = null) }
    )
    DropdownMenuItem(
        text = { Text("Indent") },
        onClick = remember(tree, vm, node) {
            {
                menuState.value = false
                indent(tree, vm, collapsed, node)
            }
        }
    )
    DropdownMenuItem(
        text = { Text("Outdent") },
        onClick = remember(docId, tree, vm, node) {
            {
                menuState.value = false
                outdent(docId, tree, vm, node)
            }
        }
    )
    DropdownMenuItem(
        text = { Text("Delete") },
        onClick = remember(vm, node) {
            {
                menuState.value = false
                // Unlike duplication, deletion is called directly, so it starts inside the click
                // handler.
                vm.deleteNode(node.id)
            }
        }
    )
}
