/*
 * Builds the top app bar for the spaces shell from state handed in by the caller. The class
 * captures the view model, read-only states and mutable flags at construction, and its invoke
 * composable reads them on each recomposition to decide which actions to show. Most actions only
 * flip the shared mutable flags for search, new document and the document panel, and the caller
 * reacts to those flags. Peer avatars and document search go through the view model instead.
 * Document-scoped actions appear only while a main document id is set.
 */
package sh.cou.aperturo.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DrawerState
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import sh.cou.aperturo.design.LocalAppTheme
import uniffi.apertura_ffi.PeerDto
import uniffi.apertura_ffi.SpaceSyncDto
import uniffi.apertura_ffi.TreeNode

/**
 * Holds no state of its own. Every value shown comes from the passed State objects, so reading
 * them inside invoke subscribes the bar to their changes.
 */
internal class SpacesShellTopBar(
    private val vm: AppViewModel,
    private val openSpaceLabel: String?,
    private val mainDocId: State<String?>,
    private val tree: State<List<TreeNode>>,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val spaceSync: State<SpaceSyncDto>,
    private val docPeers: State<List<PeerDto>>,
    private val docPanelTab: MutableState<DocPanelTab>,
    private val docPanelOpen: MutableState<Boolean>,
    private val showSearch: MutableState<Boolean>,
    private val openSpaceId: State<String?>,
    private val showNewDoc: MutableState<Boolean>,
) {
    /**
     * Because it is an operator invoke, an instance is called directly like a composable function.
     */
    @Composable
    operator fun invoke() {
        // Read once here so the sync dot and the bar colours come from the same theme.
        val appTheme = LocalAppTheme.current
        TopAppBar(
            title = {
                SpacesShellTitle(
                    vm = vm,
                    openSpaceLabel = openSpaceLabel,
                    mainDocId = mainDocId,
                    tree = tree,
                )
            },
            navigationIcon = {
                SpacesShellDrawerButton(scope = scope, drawerState = drawerState)
            },
            actions = {
                if (spaceSync.value is SpaceSyncDto.Connecting) {
                    // This pill-shaped badge is shown only while sync is in the Connecting state.
                    // The first padding sits outside the clipped background and the second inside
                    // it, giving an 8dp outer margin and 10 by 5dp of inner spacing.
                    Row(
                        modifier =
                            Modifier
                                .padding(end = 8.dp)
                                .clip(RoundedCornerShape(50))
                                .background(
                                    MaterialTheme.colorScheme.surfaceVariant.copy(
                                        alpha = 0.6f,
                                    ),
                                ).padding(
                                    horizontal = 10.dp,
                                    vertical = 5.dp,
                                ),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        // A 7dp dot in the theme's warning colour marks the pending sync.
                        Box(
                            modifier =
                                Modifier
                                    .size(7.dp)
                                    .clip(CircleShape)
                                    .background(appTheme.warning),
                        )
                        Text(
                            text = "Syncing…",
                            color = MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
                if (mainDocId.value != null && docPeers.value.isNotEmpty()) {
                    // Shown only when a document is open and has at least one peer. remember(vm)
                    // keeps the same click lambda across recompositions unless the view model
                    // changes.
                    AvatarStack(
                        peers = docPeers.value,
                        modifier = Modifier.padding(end = 12.dp),
                        onPeerClick =
                            remember(vm) { { p: PeerDto ->
                                // Prefer the public key, fall back to the user id; blanks count as missing.
                                val key = p.publicKey?.takeIf { it.isNotEmpty() } ?: p.userId?.takeIf { it.isNotEmpty() }
                                // Clicking a peer with neither key does nothing. A missing name
                                // falls back to a generic title.
                                if (key != null) vm.openDirectMessage(key, p.name ?: "Direct message")
                            } },
                    )
                }
                if (mainDocId.value != null) {
                    // Toggles rather than sets, so a second tap closes the document search.
                    IconButton(onClick = remember(vm) { { vm.toggleDocSearch() } }) {
                        SpacesShellIconSearch()
                    }
                    // Sets the tab before opening, so the panel opens on the info tab even if
                    // another tab was chosen last.
                    IconButton(onClick = {
                        docPanelTab.value = DocPanelTab.INFO
                        docPanelOpen.value = true
                    }) {
                        SpacesShellIconInfo()
                    }
                }
                IconButton(onClick = { showSearch.value = true }) {
                    // Global find is always shown, unlike the document actions around it.
                    SpacesShellIconFind()
                }
                if (openSpaceId.value != null) {
                    // A new document needs a space to go into, so this button only shows while one
                    // is open.
                    IconButton(onClick = { showNewDoc.value = true }) {
                        SpacesShellIconAdd()
                    }
                }
            },
            colors =
                TopAppBarDefaults.topAppBarColors(
                    containerColor = appTheme.surfaceElevated,
                    scrolledContainerColor = appTheme.surfaceElevated,
                ),
        )
    }
}
