/*
 * Builds the live-session screen from the view model's flows, which are collected here and read by
 * the drawer, the top bar and the page area. The shell owns the UI-only state as remembered
 * holders: dialog and panel flags, the node that each tree action targets, and the doc panel's
 * tab. It passes the same holders to SpacesShellDrawerContent, SpacesShellTopBar and
 * SpacesShellDialogs, so a click in the drawer or bar sets a value that a dialog or panel composed
 * here then reads. Expanded tree rows are loaded once from vm.prefs and saved back whenever that
 * set changes.
 */
package sh.cou.aperturo.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import uniffi.apertura_ffi.TreeNode

/**
 * The screen of a live session: the top bar, the drawer with the spaces and the open space's
 * page tree, and the open page.
 */
@Composable
fun SpacesShell(vm: AppViewModel) {
    // The drawer starts closed, and its state and the coroutine scope go to both the drawer
    // content and the top bar, since DrawerState's open and close suspend.
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    // These stay State objects instead of delegated values, so the children they are passed to
    // read .value themselves; collection pauses while the lifecycle is below STARTED.
    val spaces = vm.spaces.collectAsStateWithLifecycle()
    val tree = vm.tree.collectAsStateWithLifecycle()
    val openSpaceId = vm.openSpaceId.collectAsStateWithLifecycle()
    val mainDocId = vm.openDocId.collectAsStateWithLifecycle()
    val spaceSync = vm.spaceSync.collectAsStateWithLifecycle()
    val docPeers = vm.docPeers.collectAsStateWithLifecycle()
    // Expanded tree rows survive restarts (AppPrefs).
    val expanded = remember { mutableStateMapOf<String, Boolean>().apply { vm.prefs.loadExpandedIds().forEach { put(it, true) } } }
    // The effect is keyed on the remembered map, so it starts once. snapshotFlow emits the ids
    // whose value is true, and an equal set is not emitted again; for example, {a=true, b=false}
    // saves {a}.
    LaunchedEffect(expanded) {
        snapshotFlow { expanded.filterValues { it }.keys.toSet() }.collect { vm.prefs.saveExpandedIds(it) }
    }
    // Each flag is false while its dialog or panel is hidden, and the dismiss callbacks below or
    // in SpacesShellDialogs set it back to false.
    val showNewSpace = remember { mutableStateOf(false) }
    val showNewDoc = remember { mutableStateOf(false) }
    val showChat = remember { mutableStateOf(false) }
    val showInbox = remember { mutableStateOf(false) }
    val showProfile = remember { mutableStateOf(false) }
    val showSearch = remember { mutableStateOf(false) }
    // The tab is kept apart from the open flag, so closing the panel keeps the last tab for the
    // next opening.
    val docPanelTab = remember { mutableStateOf(DocPanelTab.INFO) }
    val docPanelOpen = remember { mutableStateOf(false) }
    // A non-null node opens the matching dialog in SpacesShellDialogs, and that dialog sets the
    // holder back to null when it is dismissed.
    val newChildParent = remember { mutableStateOf<TreeNode?>(null) }
    val renameTarget = remember { mutableStateOf<TreeNode?>(null) }
    val changeTypeTarget = remember { mutableStateOf<TreeNode?>(null) }
    val deleteTarget = remember { mutableStateOf<TreeNode?>(null) }
    // This value is delegated because it is only read in this function.
    val slideover by vm.slideover.collectAsStateWithLifecycle()
    // This is null when no space is open or when the open id is not in the list, and
    // SpacesShellTitle then shows the app name.
    val openSpaceLabel = spaces.value.firstOrNull { it.id == openSpaceId.value }?.label

    // SpacesShellDrawerContent is called during composition, and the composable it returns serves
    // as the drawer's content.
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = SpacesShellDrawerContent(
            vm, expanded, scope, drawerState, spaces, tree, openSpaceId, mainDocId, spaceSync,
            showNewSpace, showNewDoc, showChat, showInbox, showProfile,
            newChildParent, renameTarget, changeTypeTarget, deleteTarget,
        ),
    ) {
        // The top bar works the same way: SpacesShellTopBar(...) returns a composable, and the
        // trailing () invokes it.
        Scaffold(
            topBar = {
                SpacesShellTopBar(
                    vm, openSpaceLabel, mainDocId, tree, scope, drawerState, spaceSync, docPeers,
                    docPanelTab, docPanelOpen, showSearch, openSpaceId, showNewDoc,
                )()
            },
        ) { padding ->
            val node = tree.value.firstOrNull { it.id == mainDocId.value }
            // The node is null when no page is open or when the open id has no node in the loaded
            // tree. The hint then depends on whether a space is open.
            if (node == null) {
                Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                    Text(
                        if (openSpaceId.value == null) "Open a space from the menu" else "Open a page from the menu",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            } else {
                // The open page (DocPage); a page opened in the slideover has a way back to the
                // page under it.
                Column(Modifier.fillMaxSize().padding(padding)) {
                    // This button shows only while the view model reports a slideover.
                    if (slideover != null) {
                        TextButton(onClick = { vm.closeTopSlideover() }) { Text("Close slideover") }
                    }
                    DocPage(vm, node)
                }
            }
        }
    }
    // The sheet's dismiss callback clears its own flag.
    if (showProfile.value) ProfileSheet(vm) { showProfile.value = false }
    SpacesShellDialogs(vm, showNewSpace, showNewDoc, newChildParent, renameTarget, changeTypeTarget, deleteTarget)
    // Chat shows the open channel (a direct message opened from the top bar included), else the space's.
    val openChannel = vm.openChannel.collectAsStateWithLifecycle()
    // Either the flag or an open channel shows the chat, so closing it clears both; an open
    // channel alone would keep the panel up.
    if (showChat.value || openChannel.value != null) ChatPanel(vm) { showChat.value = false; vm.closeChannel() }
    if (showInbox.value) InboxPanel(vm) { showInbox.value = false }
    if (showSearch.value) SearchPanel(vm) { showSearch.value = false }
    // The node is looked up again here. If it is missing, nothing is drawn, but the flag stays
    // set, so the panel shows once the node exists.
    if (docPanelOpen.value) {
        tree.value.firstOrNull { it.id == mainDocId.value }?.let { DocPanel(vm, it, docPanelTab.value) { docPanelOpen.value = false } }
    }
    // A failed action, shown above whatever is open until it is dismissed.
    val spacesError by vm.spacesError.collectAsStateWithLifecycle()
    // Tapping outside and tapping OK both clear the error in the view model, and the dialog goes
    // away when the flow emits null.
    spacesError?.let { error ->
        AlertDialog(
            onDismissRequest = { vm.clearSpacesError() },
            text = { Text(error) },
            confirmButton = { TextButton(onClick = { vm.clearSpacesError() }) { Text("OK") } },
        )
    }
}
