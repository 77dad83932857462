package sh.cou.aperturo.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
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
    val rows = visibleRows(nodes, expanded)
    val parents = nodes.mapNotNullTo(HashSet()) { it.parentId }
    Column(Modifier.fillMaxSize()) {
        LazyColumn(Modifier.weight(1f).padding(horizontal = 12.dp)) {
            item { SidebarHeader("Spaces") }
            items(spaces, key = { "space:" + it.id }) { space ->
                NavigationDrawerItem(
                    label = { Text(space.label, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                    selected = space.id == openSpaceId,
                    onClick = { onOpenSpace(space.id) },
                )
            }
            if (openSpaceId != null) {
                item { SidebarHeader("Pages") }
                if (spaceSync is SpaceSyncDto.Error) {
                    item { Text(spaceSync.message, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
                }
                items(rows, key = { "node:" + it.node.id }) { row ->
                    val node = row.node
                    val hasChildren = node.id in parents || node.childCount > 0u
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(if (node.id == mainDocId) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceContainerLow)
                            .clickable { onOpenDoc(node.id) }
                            .padding(start = (row.depth * 16).dp, top = 8.dp, bottom = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        if (hasChildren) {
                            val open = expanded[node.id] == true
                            Icon(
                                if (open) Icons.Default.KeyboardArrowDown else Icons.AutoMirrored.Filled.KeyboardArrowRight,
                                contentDescription = if (open) "Collapse ${node.label}" else "Expand ${node.label}",
                                modifier = Modifier.size(24.dp).clickable { expanded[node.id] = !open },
                            )
                        } else {
                            Spacer(Modifier.size(24.dp))
                        }
                        Text(node.label, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                    }
                }
            }
        }
        HorizontalDivider()
        NavigationDrawerItem(
            label = { Text("Log out") },
            icon = { Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = null) },
            selected = false,
            onClick = onLogout,
            modifier = Modifier.padding(12.dp),
        )
    }
}

@Composable
private fun SidebarHeader(title: String) {
    Text(
        title,
        style = MaterialTheme.typography.labelLarge,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(start = 16.dp, top = 16.dp, bottom = 8.dp),
    )
}

/** The tree's visible rows in order: roots first, each followed by its children while expanded. */
internal fun visibleRows(nodes: List<TreeNode>, expanded: Map<String, Boolean>): List<TreeRow> {
    val ids = nodes.mapTo(HashSet()) { it.id }
    // A node whose parent is not in the list (e.g. the space's root) is a root row.
    val byParent = nodes.groupBy { n -> n.parentId?.takeIf { it in ids } }
    val rows = ArrayList<TreeRow>()
    fun add(parentId: String?, depth: Int) {
        byParent[parentId].orEmpty().sortedBy { it.order }.forEach { n ->
            rows += TreeRow(n, depth)
            if (expanded[n.id] == true) add(n.id, depth + 1)
        }
    }
    add(null, 0)
    return rows
}
