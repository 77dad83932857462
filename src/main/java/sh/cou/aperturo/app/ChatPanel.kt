/*
 * Shows one chat channel as a full-screen dialog, built from AppViewModel flows: the open channel,
 * its messages, who is typing, an anchor message id and the space's peers. ChatPanel keeps the
 * composer's local state (the draft text, the message being replied to and the message being
 * edited) and hands each message to MessageRow, whose menu callbacks set that state. Sending,
 * editing, deleting and typing notices all go back to the view model. The list scrolls once to the
 * anchor message and after that follows the newest message. The composer's callbacks never leave a
 * reply and an edit pending together: setting one clears the other.
 */
package sh.cou.aperturo.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import sh.cou.aperturo.design.LocalAppTheme
import uniffi.apertura_ffi.ChatMessageDto

/**
 * The open chat channel, full screen: its messages (tap one to reply, or to edit or delete one's
 * own), who is typing, and the composer. Without an open channel it opens the open space's.
 */
@Composable
internal fun ChatPanel(vm: AppViewModel, onClose: () -> Unit) {
    val appTheme = LocalAppTheme.current
    val channel by vm.openChannel.collectAsStateWithLifecycle()
    val messages by vm.chatMessages.collectAsStateWithLifecycle()
    val typing by vm.chatTyping.collectAsStateWithLifecycle()
    val anchor by vm.chatAnchor.collectAsStateWithLifecycle()
    val peers by vm.spacePeers.collectAsStateWithLifecycle()
    var text by remember { mutableStateOf("") }
    var replyTo by remember { mutableStateOf<ChatMessageDto?>(null) }
    var editing by remember { mutableStateOf<ChatMessageDto?>(null) }
    val list = rememberLazyListState()
    // Runs on first composition only; with no channel open it asks the view model to open the
    // space's channel, and the flows above recompose the panel once that is done.
    LaunchedEffect(Unit) { if (vm.openChannel.value == null) vm.openSpaceChannel() }
    // Opened from the inbox: at its message, once it is there; after that at the newest.
    var atAnchor by remember(anchor) { mutableStateOf(anchor == null) }
    // Re-runs on a new anchor or message count. Until the anchor is reached it looks up the
    // anchor's index; while that message is not loaded, the index is -1 and nothing happens. Once
    // found, it scrolls there and sets atAnchor, so later runs scroll to lastIndex. Example:
    // anchor at index 3 of 10 scrolls to 3; an 11th message then scrolls to 10. An empty list
    // gives lastIndex -1, so nothing scrolls.
    LaunchedEffect(anchor, messages.size) {
        val i = if (atAnchor) messages.lastIndex else messages.indexOfFirst { it.id == anchor }
        if (i >= 0) {
            list.scrollToItem(i)
            atAnchor = true
        }
    }
    // Matches a sender id against a peer's public key or user id; an id with no matching peer is
    // shown as it is.
    fun nameOf(id: String) = peers.firstOrNull { it.publicKey == id || it.userId == id }?.name ?: id

    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxSize(), color = appTheme.background) {
            Column {
                Row(Modifier.fillMaxWidth().background(appTheme.surfaceElevated), verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = onClose) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Close chat") }
                    Text(channel?.second ?: "Chat", style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                // The list and composer are still drawn without a channel; Send stays disabled by
                // its enabled check below.
                if (channel == null) {
                    Text("Open a space to chat", color = appTheme.textSecondary, modifier = Modifier.padding(16.dp))
                }
                LazyColumn(Modifier.weight(1f).fillMaxWidth(), state = list) {
                    // Rows are keyed by message id, so a row keeps its menu state when messages
                    // are inserted above it. A quote line appears only if the answered message is
                    // among the loaded messages.
                    items(messages, key = { it.id }) { m ->
                        MessageRow(
                            m,
                            sender = if (m.isLocal) "You" else nameOf(m.senderId),
                            quoted = m.replyTo?.let { r -> messages.firstOrNull { it.id == r } },
                            highlighted = m.id == anchor,
                            onReply = { replyTo = m; editing = null },
                            onEdit = { editing = m; replyTo = null; text = m.content },
                            onDelete = { vm.deleteChatMessage(m.id) },
                        )
                    }
                }
                // typing holds one sender id or null, so at most one typing line is shown.
                typing?.let {
                    Text("${nameOf(it)} is typing…", style = MaterialTheme.typography.bodySmall, color = appTheme.textSecondary,
                        modifier = Modifier.padding(horizontal = 16.dp))
                }
                // If both were set, editing would win the banner; the message callbacks never set
                // both.
                val context = editing?.let { "Editing" } ?: replyTo?.let { "Replying to ${nameOf(it.senderId)}: ${it.content}" }
                if (context != null) {
                    Row(Modifier.fillMaxWidth().padding(start = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(context, style = MaterialTheme.typography.bodySmall, color = appTheme.textSecondary, maxLines = 1,
                            overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                        // The draft is cleared only when cancelling an edit, since onEdit copied
                        // the message's text into it; a reply draft stays for sending as a new
                        // message.
                        IconButton(onClick = { if (editing != null) text = ""; editing = null; replyTo = null }) {
                            Icon(Icons.Default.Close, contentDescription = "Cancel")
                        }
                    }
                }
                Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        value = text,
                        onValueChange = { text = it; if (channel != null) vm.typingInChannel() },
                        placeholder = { Text("Message") },
                        modifier = Modifier.weight(1f),
                    )
                    // Send is enabled only with an open channel and non-blank text. It either
                    // replaces the edited message's content or sends a new message with the reply
                    // target's id, both trimmed. All three composer states are reset afterwards.
                    TextButton(
                        enabled = channel != null && text.isNotBlank(),
                        onClick = {
                            val e = editing
                            if (e != null) vm.editChatMessage(e.id, text.trim()) else vm.sendChatMessage(text.trim(), replyTo?.id)
                            text = ""; editing = null; replyTo = null
                        },
                    ) { Text(if (editing != null) "Save" else "Send") }
                }
            }
        }
    }
}

/** One message: sender, the message it answers, its text; a tap opens its actions. */
@Composable
private fun MessageRow(
    m: ChatMessageDto,
    sender: String,
    quoted: ChatMessageDto?,
    highlighted: Boolean,
    onReply: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
) {
    val appTheme = LocalAppTheme.current
    // Each row has its own menu flag; the row's key keeps this flag with its message.
    var menu by remember { mutableStateOf(false) }
    Box {
        Column(
            Modifier.fillMaxWidth()
                .background(if (highlighted) appTheme.accentMuted else Color.Transparent)
                .clickable { menu = true }
                .padding(horizontal = 16.dp, vertical = 6.dp),
        ) {
            Text(sender, style = MaterialTheme.typography.labelMedium, color = appTheme.textSecondary)
            if (quoted != null) {
                Text("↪ ${quoted.content}", style = MaterialTheme.typography.bodySmall, color = appTheme.textTertiary,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            Text(m.content, color = appTheme.textPrimary)
        }
        DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
            // Every item closes the menu before it runs its callback, so the menu is gone even
            // when the callback opens other state.
            DropdownMenuItem(text = { Text("Reply") }, onClick = { menu = false; onReply() })
            // Only the sender can change a message.
            if (m.isLocal) {
                DropdownMenuItem(text = { Text("Edit") }, onClick = { menu = false; onEdit() })
                DropdownMenuItem(text = { Text("Delete") }, onClick = { menu = false; onDelete() })
            }
        }
    }
}
