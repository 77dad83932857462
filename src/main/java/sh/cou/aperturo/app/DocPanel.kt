/*
 * Shows the open page's side panel as a full-screen dialog. It decodes the open editor JSON to
 * collect the ids of the pages it references, and lists them by their labels in the tree. Tapping
 * a link opens that page through the view model and closes the panel. The only tab, INFO, also
 * shows the page type, its last update time and its number of child pages.
 */
package sh.cou.aperturo.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import sh.cou.aperturo.design.LocalAppTheme
import sh.cou.aperturo.editor.PMNodeJson
import uniffi.apertura_ffi.TreeNode

/** The open page's side panel on [tab]: INFO shows its type, last update, children and the pages it links to. */
@Composable
internal fun DocPanel(vm: AppViewModel, node: TreeNode, tab: DocPanelTab, onClose: () -> Unit) {
    val appTheme = LocalAppTheme.current
    val json by vm.openDocEditorJson.collectAsStateWithLifecycle()
    // Decoded again only when the JSON changes; no open doc or a failed decode gives an empty list
    // instead of an error.
    val links = remember(json) { json?.let { runCatching { PMNodeJson.decode(it).getReferencedDocIds() }.getOrNull() }.orEmpty() }

    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxSize(), color = appTheme.background) {
            Column {
                Row(Modifier.fillMaxWidth().background(appTheme.surfaceElevated), verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = onClose) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Close panel") }
                    Text(node.label, style = MaterialTheme.typography.titleMedium)
                }
                // DocPanelTab has only INFO, so this when covers every tab.
                when (tab) {
                    DocPanelTab.INFO -> Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text("Type: ${PageType.from(node.pageType).label}")
                        node.updatedAt?.let {
                            // updatedAt is read as epoch milliseconds, moved to the device's zone,
                            // and its ISO-8601 text is passed to prettifyDateTime.
                            Text("Updated: " + prettifyDateTime(OffsetDateTime.ofInstant(Instant.ofEpochMilli(it), ZoneId.systemDefault()).toString()))
                        }
                        Text("Pages inside: ${node.childCount}")
                        Text("Links", style = MaterialTheme.typography.labelLarge)
                        if (links.isEmpty()) Text("No links", color = appTheme.textSecondary)
                        links.forEach { id ->
                            Text(
                                vm.treeLabelFor(id) ?: id, color = appTheme.accent,
                                modifier = Modifier.fillMaxWidth().clickable { vm.openDoc(id); onClose() }.padding(vertical = 4.dp),
                            )
                        }
                    }
                }
            }
        }
    }
}
