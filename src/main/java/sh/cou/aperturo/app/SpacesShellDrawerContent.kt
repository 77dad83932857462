package sh.cou.aperturo.app

import androidx.compose.foundation.layout.width
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import uniffi.apertura_ffi.SpaceMeta
import uniffi.apertura_ffi.SpaceSyncDto
import uniffi.apertura_ffi.TreeNode

// Drawer content of the shell: a fixed-width sheet holding the sidebar.
internal fun SpacesShellDrawerContent(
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
): @Composable () -> Unit = {
    ModalDrawerSheet(
        modifier = Modifier.width(300.dp),
        content = SpacesShellDrawerSheetContent(
            vm,
            expanded,
            scope,
            drawerState,
            spaces,
            tree,
            openSpaceId,
            mainDocId,
            spaceSync,
            showNewSpace,
            showNewDoc,
            showChat,
            showInbox,
            showProfile,
            newChildParent,
            renameTarget,
            changeTypeTarget,
            deleteTarget,
        ),
    )
}
