/*
 * Builds the drawer sheet's body as a ColumnScope lambda that reads each State's value only when
 * it runs, so the sidebar gets the current spaces, tree, open ids and sync status. Sidebar
 * callbacks either call the view model or write to the shell's MutableState flags and node
 * holders. DrawerState.close is a suspend call, so each close is launched in the given scope.
 * Opening a doc, chat, inbox, profile or slideover closes the drawer, while opening a space,
 * creating a space or doc, and logging out leave it open.
 */
package sh.cou.aperturo.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uniffi.apertura_ffi.SpaceMeta
import uniffi.apertura_ffi.SpaceSyncDto
import uniffi.apertura_ffi.TreeNode

// Body of the drawer sheet: the sidebar, wired to the view model and to the
// shell's dialog flags. Actions that leave the sidebar also close the drawer.
internal fun SpacesShellDrawerSheetContent(
    vm: AppViewModel,
    expanded: SnapshotStateMap<String, Boolean>,
    scope: CoroutineScope,
    drawerState: DrawerState,
    spaces: State<List<SpaceMeta>>,
    tree: State<List<TreeNode>>,
    openSpaceId: State<String?>,
    mainDocId: State<String?>,
    spaceSync: State<SpaceSyncDto>,
    showNewSpace: MutableState<Boolean>,
    showNewDoc: MutableState<Boolean>,
    showChat: MutableState<Boolean>,
    showInbox: MutableState<Boolean>,
    showProfile: MutableState<Boolean>,
    newChildParent: MutableState<TreeNode?>,
    renameTarget: MutableState<TreeNode?>,
    changeTypeTarget: MutableState<TreeNode?>,
    deleteTarget: MutableState<TreeNode?>,
): @Composable ColumnScope.() -> Unit = {
    SidebarContent(
        vm = vm,
        spaces = spaces.value,
        nodes = tree.value,
        openSpaceId = openSpaceId.value,
        mainDocId = mainDocId.value,
        spaceSync = spaceSync.value,
        expanded = expanded,
        onOpenSpace = { vm.openSpace(it) },
        onOpenDoc = { docId ->
            vm.openDoc(docId)
            scope.launch { drawerState.close() }
        },
        onNewSpace = { showNewSpace.value = true },
        onNewDoc = { showNewDoc.value = true },
        onOpenChat = {
            showChat.value = true
            scope.launch { drawerState.close() }
        },
        onOpenInbox = {
            showInbox.value = true
            scope.launch { drawerState.close() }
        },
        onOpenProfile = {
            showProfile.value = true
            scope.launch { drawerState.close() }
        },
        onNodeAction = { node, action ->
            when (action) {
                // New child, rename, change type and delete only store the chosen node in its
                // holder, and this lambda acts on none of them itself.
                NodeAction.NEW_CHILD -> newChildParent.value = node
                NodeAction.RENAME -> renameTarget.value = node
                NodeAction.CHANGE_TYPE -> changeTypeTarget.value = node
                // Duplicating runs inside scope.launch, so this callback returns without waiting
                // for it, and the drawer stays open.
                NodeAction.DUPLICATE -> scope.launch { vm.duplicateNode(node.id) }
                // The slideover is opened first, then the drawer close is launched, matching the
                // other actions that leave the sidebar.
                NodeAction.OPEN_SLIDEOVER -> {
                    vm.openInSlideover(node.id)
                    scope.launch { drawerState.close() }
                }
                // Nothing is removed here; the node is only recorded as the delete target.
                NodeAction.DELETE -> deleteTarget.value = node
            }
        },
        onLogout = { vm.logout() },
    )
}
