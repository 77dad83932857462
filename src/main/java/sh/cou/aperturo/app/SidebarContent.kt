/*
 * Builds the navigation drawer: a scrolling list of spaces, then the open space's page tree, then
 * fixed entries for chat, inbox, resync, profile and logout. visibleRows flattens the tree using
 * the caller's expanded map, so toggling an arrow in TreeRowItem writes to that map and the next
 * recomposition recomputes the rows. Drag state is held once in SidebarContent and shared by every
 * TreeRowItem: the recorded row bounds, the dragged id and the current drop placement. Each row
 * records its bounds and runs detectRowDrag. Menu entries pass the node and a NodeAction to
 * onNodeAction, and the caller carries the action out.
 */
package sh.cou.aperturo.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Inbox
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import uniffi.apertura_ffi.SpaceMeta
import uniffi.apertura_ffi.SpaceSyncDto
import uniffi.apertura_ffi.TreeNode

/** The drawer's body: the spaces, the open space's page tree, and the account entries. */
@Composable
internal fun SidebarContent(
    vm: AppViewModel,
    spaces: List<SpaceMeta>,
    nodes: List<TreeNode>,
    openSpaceId: String?,
    mainDocId: String?,
    spaceSync: SpaceSyncDto,
    expanded: SnapshotStateMap<String, Boolean>,
    onOpenSpace: (String) -> Unit,
    onOpenDoc: (String) -> Unit,
    onNewSpace: () -> Unit,
    onNewDoc: () -> Unit,
    onOpenChat: () -> Unit,
    onOpenInbox: () -> Unit,
    onOpenProfile: () -> Unit,
    onNodeAction: (TreeNode, NodeAction) -> Unit,
    onLogout: () -> Unit,
) {
    // Recomputed on every recomposition. Reading the snapshot map here means any expand toggle
    // recomposes this function and flattens the tree again.
    val rows = visibleRows(nodes, expanded)
    // The ids that some loaded node names as its parent. Together with childCount, this decides
    // whether a row shows an expand arrow.
    val parents = nodes.mapNotNullTo(HashSet()) { it.parentId }
    // Long-press drag of a row: where each row sits, which row is dragged and where it would land.
    val dropNodes = nodes.map { DropNode(it.id, it.parentId, it.order) }
    // Per-row bounds keyed by node id, filled by DragRowBoundsRecorder and read by detectRowDrag.
    // It is remembered so entries survive recomposition.
    val rowBounds = remember { mutableStateMapOf<String, Pair<Float, Float>>() }
    // The id of the row being dragged, or null when no drag is in progress.
    val draggingId = remember { mutableStateOf<String?>(null) }
    // Where the dragged row would land, or null when there is no current target.
    val dropTarget = remember { mutableStateOf<DropPlacement?>(null) }
    Column(Modifier.fillMaxSize()) {
        // weight(1f) gives the list the leftover height, which keeps the account entries below
        // pinned to the bottom of the drawer.
        LazyColumn(Modifier.weight(1f).padding(horizontal = 12.dp)) {
            // Headers are un-keyed items, so they use index-based keys that cannot clash with the
            // prefixed keys below.
            item { SidebarHeader("Spaces", "New space", onNewSpace) }
            // The "space:" and "node:" prefixes keep a space and a page with the same id from
            // colliding, since keys must be unique across this one LazyColumn.
            items(spaces, key = { "space:" + it.id }) { space ->
                NavigationDrawerItem(
                    label = { Text(space.label, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                    selected = space.id == openSpaceId,
                    onClick = { onOpenSpace(space.id) },
                )
            }
            // The Pages section, its header and any sync error exist only while a space is open.
            if (openSpaceId != null) {
                item { SidebarHeader("Pages", "New page", onNewDoc) }
                // The smart cast to Error exposes message, which appears above the tree while the
                // rows are still listed.
                if (spaceSync is SpaceSyncDto.Error) {
                    item { Text(spaceSync.message, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
                }
                // hasChildren is true if a loaded node names this one as its parent or if
                // childCount is above zero. This lets a node whose children are not in nodes still
                // show an arrow.
                items(rows, key = { "node:" + it.node.id }) { row ->
                    TreeRowItem(
                        vm, row, rows, dropNodes, rowBounds, draggingId, dropTarget, expanded,
                        hasChildren = row.node.id in parents || row.node.childCount > 0u,
                        open = row.node.id == mainDocId,
                        onOpenDoc = onOpenDoc,
                        onNodeAction = onNodeAction,
                    )
                }
            }
        }
        // The divider separates the scrolling list from the fixed entries below it.
        HorizontalDivider()
        NavigationDrawerItem(
            label = { Text("Chat") },
            icon = { Icon(Icons.AutoMirrored.Filled.Chat, contentDescription = null) },
            selected = false,
            onClick = onOpenChat,
            modifier = Modifier.padding(horizontal = 12.dp),
        )
        NavigationDrawerItem(
            label = { Text("Inbox") },
            icon = { Icon(Icons.Default.Inbox, contentDescription = null) },
            selected = false,
            onClick = onOpenInbox,
            modifier = Modifier.padding(horizontal = 12.dp),
        )
        // The switch beside it: whether connectivity coming back resyncs by itself (AppPrefs, on by default).
        var autoResync by remember { mutableStateOf(vm.prefs.getAutoResync()) }
        // Tapping the item resyncs at once, while the switch in its badge only flips the
        // preference. The local state is read from prefs on first composition and then written
        // back on every toggle, so the switch moves immediately.
        NavigationDrawerItem(
            label = { Text("Resync now") },
            icon = { Icon(Icons.Default.Refresh, contentDescription = null) },
            badge = {
                Switch(
                    checked = autoResync,
                    onCheckedChange = { autoResync = it; vm.prefs.setAutoResync(it) },
                    modifier = Modifier.semantics { contentDescription = "Auto-resync" },
                )
            },
            selected = false,
            onClick = { vm.resyncNow() },
            modifier = Modifier.padding(horizontal = 12.dp),
        )
        NavigationDrawerItem(
            label = { Text("Profile") },
            icon = { Icon(Icons.Default.Person, contentDescription = null) },
            selected = false,
            onClick = onOpenProfile,
            modifier = Modifier.padding(horizontal = 12.dp),
        )
        NavigationDrawerItem(
            label = { Text("Log out") },
            icon = { Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = null) },
            selected = false,
            onClick = onLogout,
            modifier = Modifier.padding(horizontal = 12.dp),
        )
    }
}

/**
 * A section title with an add button at the end; the title's weight pushes the button to the right
 * edge, and addLabel becomes its accessibility text.
 */
@Composable
private fun SidebarHeader(title: String, addLabel: String, onAdd: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(start = 16.dp, top = 8.dp)) {
        Text(
            title,
            style = MaterialTheme.typography.labelLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.weight(1f),
        )
        IconButton(onClick = onAdd) { Icon(Icons.Default.Add, contentDescription = addLabel) }
    }
}

/** One page row: expand arrow, label, and a menu with the page's actions; long-press drags it. */
@Composable
private fun TreeRowItem(
    vm: AppViewModel,
    row: TreeRow,
    rows: List<TreeRow>,
    dropNodes: List<DropNode>,
    rowBounds: SnapshotStateMap<String, Pair<Float, Float>>,
    draggingId: MutableState<String?>,
    dropTarget: MutableState<DropPlacement?>,
    expanded: SnapshotStateMap<String, Boolean>,
    hasChildren: Boolean,
    open: Boolean,
    onOpenDoc: (String) -> Unit,
    onNodeAction: (TreeNode, NodeAction) -> Unit,
) {
    val node = row.node
    val menu = remember { mutableStateOf(false) }
    // The placement only counts for this row when it targets this row; every other row draws no
    // drop feedback.
    val target = dropTarget.value?.takeIf { it.targetId == node.id }
    val colors = MaterialTheme.colorScheme
    // Modifier order matters here. Bounds are recorded and the drag detector installed first, so
    // they cover the whole row. The background and drop line draw behind the row's content.
    // Padding comes last, so the depth indent stays inside the tinted, clickable area: depth 2
    // gives 32 dp. The pointerInput keys restart the gesture whenever rows or dropNodes change, so
    // the detector never reads stale lists.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .onGloballyPositioned(DragRowBoundsRecorder(rowBounds, node))
            .pointerInput(node.id, rows, dropNodes) { detectRowDrag(node, draggingId, dropTarget, dropNodes, expanded, vm, rowBounds, rows) }
            .background(
                when {
                    // An INSIDE target and the dragged row itself both get a primary tint at 0.18
                    // alpha, which wins over the open-page highlight.
                    target?.zone == DropZone.INSIDE || draggingId.value == node.id -> colors.primary.copy(alpha = 0.18f)
                    open -> colors.primaryContainer
                    else -> colors.surfaceContainerLow
                },
            )
            .then(if (target != null && target.zone != DropZone.INSIDE) Modifier.dropLine(target.zone, colors.primary) else Modifier)
            .clickable { onOpenDoc(node.id) }
            .padding(start = (row.depth * 16).dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (hasChildren) {
            // A missing map entry counts as collapsed; tapping the arrow stores the opposite
            // value.
            val isOpen = expanded[node.id] == true
            Icon(
                if (isOpen) Icons.Default.KeyboardArrowDown else Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = if (isOpen) "Collapse ${node.label}" else "Expand ${node.label}",
                modifier = Modifier.size(24.dp).clickable { expanded[node.id] = !isOpen },
            )
        } else {
            // Without children, a spacer of the same 24 dp keeps the label in line with its
            // siblings' labels.
            Spacer(Modifier.size(24.dp))
        }
        Text(node.label, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
        Box {
            IconButton(onClick = { menu.value = true }) { Icon(Icons.Default.MoreVert, contentDescription = "Actions for ${node.label}") }
            DropdownMenu(expanded = menu.value, onDismissRequest = { menu.value = false }) {
                // Each menu item closes the menu first and then runs its action, so the menu is
                // already dismissed by the time the caller reacts.
                listOf<Pair<String, () -> Unit>>(
                    "New page inside" to { onNodeAction(node, NodeAction.NEW_CHILD) },
                    "Open in slideover" to { onNodeAction(node, NodeAction.OPEN_SLIDEOVER) },
                    "Rename" to RenameNodeAction(onNodeAction, node),
                    "Change type" to ChangeTypeNodeAction(onNodeAction, node),
                    "Duplicate" to DuplicateNodeAction(onNodeAction, node),
                    "Delete" to DeleteNodeAction(onNodeAction, node),
                ).forEach { (label, action) ->
                    DropdownMenuItem(text = { Text(label) }, onClick = { menu.value = false; action() })
                }
            }
        }
    }
}

/** A 2 dp line on the row's top (BEFORE) or bottom (AFTER) edge: where a dragged row would land. */
private fun Modifier.dropLine(zone: DropZone, color: androidx.compose.ui.graphics.Color) = drawBehind {
    // BEFORE puts the line at the top. Any other zone puts it 2 dp above the bottom, so on a 48 dp
    // row at density 1 it starts at y = 46. The caller never passes INSIDE.
    val y = if (zone == DropZone.BEFORE) 0f else size.height - 2.dp.toPx()
    drawRect(color, topLeft = androidx.compose.ui.geometry.Offset(0f, y), size = androidx.compose.ui.geometry.Size(size.width, 2.dp.toPx()))
}

/** The tree's visible rows in order: roots first, each followed by its children while expanded. */
internal fun visibleRows(nodes: List<TreeNode>, expanded: Map<String, Boolean>): List<TreeRow> {
    // These ids decide which parentIds count as real parents within this list.
    val ids = nodes.mapTo(HashSet()) { it.id }
    // A node whose parent is not in the list (e.g. the space's root) is a root row.
    val byParent = nodes.groupBy { n -> n.parentId?.takeIf { it in ids } }
    val rows = ArrayList<TreeRow>()
    fun add(parentId: String?, depth: Int) {
        // Siblings are ordered by order at each level. sortedBy is stable, so equal values keep
        // their list order.
        byParent[parentId].orEmpty().sortedBy { it.order }.forEach { n ->
            rows += TreeRow(n, depth)
            // Children are added right after their parent, one level deeper, and only when the
            // parent's entry is true. So A expanded gives A at depth 0 and B at depth 1, while A
            // collapsed gives A alone.
            if (expanded[n.id] == true) add(n.id, depth + 1)
        }
    }
    // The walk starts from the root group at depth 0, and rows is filled in display order.
    add(null, 0)
    return rows
}
