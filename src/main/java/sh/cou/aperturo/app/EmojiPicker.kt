/*
 * Shows two modal bottom sheets: one picks an emoji and one picks a peer to mention, each filtered
 * by a search field. Each sheet keeps its query in remembered state and derives a filtered list
 * from it with remember keyed on its inputs, then renders that list. Tapping an item passes it to
 * onPick, and dismissing the sheet calls onDismiss. Neither sheet closes itself on a pick, so the
 * caller decides when to stop showing it. A private helper turns a peer's colour string into the
 * avatar colour for the mention list.
 */
package sh.cou.aperturo.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import uniffi.apertura_ffi.PeerDto

/**
 * Fixed catalogue searched by EmojiPickerSheet, and its order is the grid order. Keywords are
 * matched as lowercase substrings, so they should stay lowercase or a typed query can never match
 * them. Each emoji must appear once, because the grid uses it as the item key.
 */
private val EMOJIS = listOf(
    EmojiEntry("😀", listOf("grin", "smile", "happy")),
    EmojiEntry("😄", listOf("smile", "happy", "joy")),
    EmojiEntry("😁", listOf("grin", "beam")),
    EmojiEntry("😂", listOf("joy", "laugh", "tears")),
    EmojiEntry("🤣", listOf("rofl", "laugh")),
    EmojiEntry("😊", listOf("blush", "smile")),
    EmojiEntry("😉", listOf("wink")),
    EmojiEntry("😍", listOf("love", "heart", "eyes")),
    EmojiEntry("😘", listOf("kiss")),
    EmojiEntry("😎", listOf("cool", "sunglasses")),
    EmojiEntry("🤔", listOf("think", "hmm")),
    EmojiEntry("🙂", listOf("smile", "slight")),
    EmojiEntry("🙃", listOf("upside", "flip")),
    EmojiEntry("😅", listOf("sweat", "nervous", "laugh")),
    EmojiEntry("😴", listOf("sleep", "tired")),
    EmojiEntry("😭", listOf("cry", "sob", "sad")),
    EmojiEntry("😢", listOf("cry", "sad", "tear")),
    EmojiEntry("😡", listOf("angry", "mad", "rage")),
    EmojiEntry("🥳", listOf("party", "celebrate", "tada")),
    EmojiEntry("🤯", listOf("mind", "blown", "explode")),
    EmojiEntry("😬", listOf("grimace", "awkward")),
    EmojiEntry("🙄", listOf("eyeroll", "roll")),
    EmojiEntry("😇", listOf("angel", "innocent")),
    EmojiEntry("🤗", listOf("hug")),
    EmojiEntry("👍", listOf("thumbsup", "yes", "like", "approve")),
    EmojiEntry("👎", listOf("thumbsdown", "no", "dislike")),
    EmojiEntry("👏", listOf("clap", "applause")),
    EmojiEntry("🙏", listOf("pray", "please", "thanks")),
    EmojiEntry("🙌", listOf("raise", "celebrate", "hands")),
    EmojiEntry("👋", listOf("wave", "hi", "hello", "bye")),
    EmojiEntry("🤝", listOf("handshake", "deal", "agree")),
    EmojiEntry("💪", listOf("muscle", "strong", "flex")),
    EmojiEntry("✌️", listOf("peace", "victory")),
    EmojiEntry("🤞", listOf("fingers", "crossed", "luck")),
    EmojiEntry("👀", listOf("eyes", "look", "watch")),
    EmojiEntry("🔥", listOf("fire", "hot", "lit", "flame")),
    EmojiEntry("✨", listOf("sparkle", "shiny", "stars")),
    EmojiEntry("⭐", listOf("star", "fav")),
    EmojiEntry("🌟", listOf("star", "glow")),
    EmojiEntry("💫", listOf("dizzy", "star")),
    EmojiEntry("❤️", listOf("heart", "love", "red")),
    EmojiEntry("🧡", listOf("heart", "orange")),
    EmojiEntry("💛", listOf("heart", "yellow")),
    EmojiEntry("💚", listOf("heart", "green")),
    EmojiEntry("💙", listOf("heart", "blue")),
    EmojiEntry("💜", listOf("heart", "purple")),
    EmojiEntry("🖤", listOf("heart", "black")),
    EmojiEntry("💯", listOf("100", "hundred", "perfect")),
    EmojiEntry("✅", listOf("check", "done", "yes", "ok")),
    EmojiEntry("❌", listOf("x", "no", "cross", "wrong")),
    EmojiEntry("⚠️", listOf("warning", "caution", "alert")),
    EmojiEntry("❓", listOf("question", "what")),
    EmojiEntry("❗", listOf("exclaim", "important")),
    EmojiEntry("💡", listOf("idea", "bulb", "light")),
    EmojiEntry("🎉", listOf("tada", "party", "celebrate")),
    EmojiEntry("🎊", listOf("confetti", "party")),
    EmojiEntry("🚀", listOf("rocket", "launch", "ship", "fast")),
    EmojiEntry("🐛", listOf("bug", "insect", "issue")),
    EmojiEntry("⚡", listOf("bolt", "fast", "zap", "power")),
    EmojiEntry("🎯", listOf("target", "goal", "bullseye")),
    EmojiEntry("📌", listOf("pin", "important")),
    EmojiEntry("📍", listOf("location", "pin", "place")),
    EmojiEntry("🔗", listOf("link", "url", "chain")),
    EmojiEntry("📝", listOf("note", "memo", "write", "edit")),
    EmojiEntry("📄", listOf("doc", "page", "file")),
    EmojiEntry("📁", listOf("folder", "files")),
    EmojiEntry("💬", listOf("chat", "speech", "comment")),
    EmojiEntry("👇", listOf("down", "below", "point")),
    EmojiEntry("👉", listOf("right", "point")),
    EmojiEntry("⏰", listOf("clock", "time", "alarm")),
    EmojiEntry("🗓️", listOf("calendar", "date", "schedule")),
    EmojiEntry("💰", listOf("money", "cash", "bag")),
    EmojiEntry("🏆", listOf("trophy", "win", "award")),
    EmojiEntry("🎵", listOf("music", "note", "song")),
    EmojiEntry("☕", listOf("coffee", "tea", "break")),
    EmojiEntry("🍕", listOf("pizza", "food")),
    EmojiEntry("🎂", listOf("cake", "birthday")),
    EmojiEntry("🌈", listOf("rainbow", "pride")),
    EmojiEntry("☀️", listOf("sun", "sunny", "day")),
    EmojiEntry("🌙", listOf("moon", "night")),
    EmojiEntry("🐱", listOf("cat", "kitty")),
    EmojiEntry("🐶", listOf("dog", "puppy")),
)

/**
 * A searchable emoji picker bottom-sheet. Returns the picked emoji string.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EmojiPickerSheet(onPick: (String) -> Unit, onDismiss: () -> Unit) {
    // With skipPartiallyExpanded set, the sheet opens straight to full height and has no half-open
    // state, leaving room for the field, the grid and the keyboard.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    var query by remember { mutableStateOf("") }
    // Keyed only on query because EMOJIS is a constant, so the list is filtered again only when
    // the text changes and not on every recomposition.
    val filtered = remember(query) {
        // Trimming and lowercasing make " Heart " act as "heart". Any keyword containing it then
        // matches, which here gives eight entries (😍 and the seven coloured hearts). A blank query
        // returns the whole list.
        val q = query.trim().lowercase()
        if (q.isEmpty()) EMOJIS
        else EMOJIS.filter { e -> e.keywords.any { it.contains(q) } }
    }
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        // Keep the search field and the grid above the keyboard.
        SheetImeFix()
        // imePadding on this Box adds bottom padding equal to the keyboard height, so the grid
        // shrinks rather than sliding under the keyboard.
        Box(Modifier.fillMaxWidth().imePadding(), contentAlignment = Alignment.TopStart) {
            Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    label = { Text("Search emoji") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // Adaptive(48.dp) fits as many columns of at least 48dp as the width allows,
                // counting the 6dp gaps. For example, 328dp of usable width gives (328+6)/(48+6) =
                // 6 columns.
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(48.dp),
                    modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // Compose lazy grids reject duplicate keys, so a repeated emoji in EMOJIS
                    // would throw here. Keying by emoji also lets items keep their identity as the
                    // filter changes.
                    items(filtered, key = { it.emoji }) { e ->
                        Box(
                            Modifier
                                .size(48.dp)
                                .clickable { onPick(e.emoji) }
                                .padding(6.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(e.emoji, style = TextStyle(fontSize = 26.sp))
                        }
                    }
                }
            }
        }
    }
}

/**
 * Mention picker — a searchable list of peers to @-mention. Returns the picked peer.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MentionPickerSheet(peers: List<PeerDto>, onPick: (PeerDto) -> Unit, onDismiss: () -> Unit) {
    // Same fully expanded sheet as the emoji picker, so the list and the keyboard share the full
    // height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    var query by remember { mutableStateOf("") }
    // Also keyed on peers, so the list is filtered again when the caller passes a different peer
    // list, not only when the query changes.
    val filtered = remember(query, peers) {
        val q = query.trim().lowercase()
        // A peer with a null name is matched as an empty string. It therefore appears only while
        // the query is blank and drops out of any search. Matching is a lowercase substring test,
        // so "an" matches both "Ann" and "Dan".
        if (q.isEmpty()) peers else peers.filter { (it.name ?: "").lowercase().contains(q) }
    }
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        SheetImeFix() // keep the search field above the keyboard (see EmojiPickerSheet)
        Column(Modifier.fillMaxWidth().imePadding().padding(horizontal = 16.dp, vertical = 4.dp)) {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                label = { Text("Search people") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // The same message appears both when there are no peers and when the query matches
            // none of them.
            if (filtered.isEmpty()) {
                Text("No one else is here right now.", modifier = Modifier.padding(vertical = 18.dp), style = TextStyle(fontSize = 14.sp))
            } else {
                // Every matching peer is rendered in a Column that scrolls when they overflow the sheet.
                Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(vertical = 8.dp)) {
                    // A plain loop inside a scrolling Column composes every matching row at once,
                    // unlike the lazy grid in the emoji sheet.
                    for (p in filtered) {
                        // Only the label shown falls back to "user". Filtering above still sees a
                        // null name as empty, so typing "user" does not find unnamed peers.
                        val name = p.name ?: "user"
                        Row(
                            modifier = Modifier.fillMaxWidth().clickable { onPick(p) }.padding(vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Circular avatar tinted by the peer's colour string through
                            // peerColor, so a missing or unparsable colour still draws a circle.
                            Box(
                                Modifier.size(30.dp).clip(CircleShape).background(peerColor(p.color)),
                                contentAlignment = Alignment.Center,
                            ) {
                                // The first character of the name, uppercased, is drawn over the
                                // tint. An empty name leaves the circle blank, because take(1) of
                                // an empty string is empty.
                                Text(name.take(1).uppercase(), color = Color.White, style = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.SemiBold))
                            }
                            Text(name, modifier = Modifier.padding(start = 12.dp))
                        }
                    }
                }
            }
        }
    }
}

// Parses a peer's colour string; falls back to violet when it can't be parsed.
private fun peerColor(hex: String?): Color = try {
    // parseColor reads the string as an Android colour. Anything it throws, whatever the input,
    // falls through to the fallback below, so this helper never throws for any input.
    Color(android.graphics.Color.parseColor(hex))
} catch (e: Throwable) {
    // Every peer whose colour cannot be parsed shares this one fixed fallback colour.
    Color(0xFF7E57C2)
}
