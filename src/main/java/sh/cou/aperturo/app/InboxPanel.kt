/*
 * Shows the inbox as a full-screen dialog over AppViewModel's inbox flow. It asks the view model
 * for a refresh once when first composed, then lists the entries in the order the flow gives them,
 * keyed by id. Each entry's kind is turned into a phrase, unread entries are bold and tagged
 * "New", and a tap passes the entry to openInboxEntry and closes the panel.
 */
package sh.cou.aperturo.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import sh.cou.aperturo.design.LocalAppTheme

/** The inbox, full screen: mentions and direct messages, unread first; a tap opens one where it points. */
@Composable
internal fun InboxPanel(vm: AppViewModel, onClose: () -> Unit) {
    val appTheme = LocalAppTheme.current
    val entries by vm.inbox.collectAsStateWithLifecycle()
    // Runs on first composition only; later changes reach the list through the inbox flow.
    LaunchedEffect(Unit) { vm.refreshInbox() }

    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxSize(), color = appTheme.background) {
            Column {
                Row(Modifier.fillMaxWidth().background(appTheme.surfaceElevated), verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = onClose) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Close inbox") }
                    Text("Inbox", style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                    // Disabled when no entry is unread, which includes an empty inbox.
                    TextButton(onClick = { vm.markAllInboxRead() }, enabled = entries.any { !it.read }) { Text("Mark all read") }
                }
                // The note sits above the list, which is still laid out, empty.
                if (entries.isEmpty()) {
                    Text("Nothing here yet", color = appTheme.textSecondary, modifier = Modifier.padding(16.dp))
                }
                LazyColumn(Modifier.fillMaxSize()) {
                    items(entries, key = { it.id }) { e ->
                        Column(
                            Modifier.fillMaxWidth()
                                .clickable { vm.openInboxEntry(e); onClose() }
                                .padding(horizontal = 16.dp, vertical = 8.dp),
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // Unknown kinds are shown as their raw string. Example: kind "dm"
                                // with no sender name and sender id "k1" reads "k1 sent you a
                                // message".
                                val what = when (e.kind) {
                                    "mention" -> "mentioned you"
                                    "dm" -> "sent you a message"
                                    "doc_mention" -> "mentioned you in a page"
                                    else -> e.kind
                                }
                                // The sender's name falls back to the sender id, then to
                                // "Someone".
                                Text(
                                    "${e.senderName ?: e.senderId ?: "Someone"} $what",
                                    fontWeight = if (e.read) FontWeight.Normal else FontWeight.SemiBold,
                                    color = appTheme.textPrimary,
                                    modifier = Modifier.weight(1f),
                                )
                                // Unread entries get both the bold line and this tag.
                                if (!e.read) Text("New", style = MaterialTheme.typography.labelSmall, color = appTheme.accent)
                            }
                            // An entry without a preview shows only its first line; a long preview
                            // is cut to two lines.
                            e.preview?.let {
                                Text(it, style = MaterialTheme.typography.bodySmall, color = appTheme.textSecondary,
                                    maxLines = 2, overflow = TextOverflow.Ellipsis)
                            }
                        }
                    }
                }
            }
        }
    }
}
