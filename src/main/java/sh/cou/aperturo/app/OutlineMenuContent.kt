/*
 * Builds a node's context-menu items and the outline edits behind them. The items write shared
 * Compose state directly: the collapsed map, the id being edited, and the menu flag. They also
 * hand node changes to the view model. Indent and outdent do not work out positions themselves;
 * they ask TreeDrop.resolve for a target parent and order and then call moveNode. startNew opens
 * the editor only once creation returns an id.
 */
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
    DropdownMenuItem(
        text = { Text("Add child") },
        onClick = remember(node, scope, vm) {
            {
                // The menu flag is cleared before any edit, so the menu is already closed while a
                // launched coroutine is still running.
                menuState.value = false
                // Expand the node so the new child is visible
                collapsed[node.id] = false
                // The clicked node becomes the parent of the new entry.
                startNew(scope, vm, editingIdState, node.id)
            }
        }
    )
    DropdownMenuItem(
        text = { Text("Edit") },
        onClick = remember(node) {
            {
                menuState.value = false
                editingIdState.value = node.id
            }
        }
    )
    DropdownMenuItem(
        text = { Text("Duplicate") },
        onClick = remember(scope, vm, node) {
            {
                menuState.value = false
                // Duplication is launched in the given scope, so the click handler returns before
                // the copy exists.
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
                // Deletion is called directly, with no coroutine.
                vm.deleteNode(node.id)
            }
        }
    )
}

/** Creates an untitled child under [parentId], then opens it for inline editing. */
internal fun startNew(scope: CoroutineScope, vm: AppViewModel, editingIdState: MutableState<String?>, parentId: String) {
    // If creation yields null, the editing id is left unchanged and no editor opens.
    scope.launch { vm.createNodeReturningId(parentId, "")?.let { editingIdState.value = it } }
}

/**
 * Reduces each node to the id, parent and order that TreeDrop.resolve works on.
 */
private fun List<TreeNode>.dropNodes() = map { DropNode(it.id, it.parentId, it.order) }

/** Makes [node] the last child of its previous sibling, which is expanded; a first child stays. */
internal fun indent(tree: List<TreeNode>, vm: AppViewModel, collapsed: SnapshotStateMap<String, Boolean>, node: TreeNode) {
    // Finds the sibling with the highest order below this node's order. For sibling orders 1, 3
    // and 5, the node at 5 gets the one at 3. The node at 1 has none, so nothing happens.
    val prev = tree.filter { it.parentId == node.parentId && it.order < node.order }.maxByOrNull { it.order } ?: return
    // A null result from resolve aborts the indent without a move.
    val (parentId, order) = TreeDrop.resolve(tree.dropNodes(), node.id, prev.id, DropZone.INSIDE) ?: return
    // The new parent is expanded only after resolve succeeds, so a rejected indent leaves the
    // collapse state untouched.
    collapsed[prev.id] = false
    vm.moveNode(node.id, parentId, order)
}

/** Moves [node] out of its parent to just after it; a node directly under [docId] stays. */
internal fun outdent(docId: String, tree: List<TreeNode>, vm: AppViewModel, node: TreeNode) {
    // A node with no parent, or whose parent is the document itself, has no level above to move
    // to.
    val parent = node.parentId?.takeIf { it != docId } ?: return
    // Dropping after the parent places the node as the parent's next sibling.
    val (parentId, order) = TreeDrop.resolve(tree.dropNodes(), node.id, parent, DropZone.AFTER) ?: return
    vm.moveNode(node.id, parentId, order)
}
