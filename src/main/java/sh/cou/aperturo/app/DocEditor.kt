package sh.cou.aperturo.app

import android.graphics.Color
import android.graphics.Typeface
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.IconToggleButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import java.util.concurrent.atomic.AtomicReference
import sh.cou.aperturo.design.AccentPalette
import sh.cou.aperturo.design.AppFonts
import sh.cou.aperturo.design.LucideGlyph
import sh.cou.aperturo.editor.EditOp
import sh.cou.aperturo.editor.PMEditText
import sh.cou.aperturo.editor.PMNodeJson
import sh.cou.aperturo.editor.RemoteCaret

/**
 * The rich-text editor view, bridged into Compose via AndroidView. Local edits
 * go out as [EditOp]s through the view model; the editor re-decodes only when
 * the view model reports a refresh ([AppViewModel.docReloads]), which it defers
 * while an edit is in flight. Display/state helpers (file images, doc-link
 * labels/icons) are wired as lambdas so the view stays out of UI state.
 */
@Composable
fun DocEditor(
    vm: AppViewModel,
    editorJson: String,
    modifier: Modifier = Modifier,
    onSlash: (Int) -> Unit = {},
    onDocSuggest: (Int) -> Unit = {},
) {
    // Holds the view made in the factory so effects and pickers can reach it. Until the factory
    // runs, get() returns null and every editor call below does nothing.
    val editorRef = remember { AtomicReference<PMEditText?>(null) }
    // The factory lambdas are built only once, so they read these holders to reach the newest
    // callbacks instead of the first ones passed in.
    val onSlashLatest = rememberUpdatedState(onSlash)
    val onDocSuggestLatest = rememberUpdatedState(onDocSuggest)
    var emojiCaret by remember { mutableStateOf<Int?>(null) }       // non-null → show picker
    var mentionCaret by remember { mutableStateOf<Int?>(null) }      // non-null → show mention picker

    val context = LocalContext.current

    // Apply the chosen app font to the editor's typeface, also whenever the
    // user switches fonts. Falls back to Typeface.DEFAULT.
    val appFont by vm.appFont.collectAsState()
    val editorTypeface = remember(appFont) { AppFonts.typeface(context, appFont) ?: Typeface.DEFAULT }
    // Re-applies the font when it changes. On first composition the view is not built yet, so the
    // factory sets the typeface itself.
    LaunchedEffect(editorTypeface) { editorRef.get()?.setTypeface(editorTypeface) }

    // Re-decode only on an explicit refresh — local edits are emitted outward as
    // ops, so the editor keeps its live cursor.
    LaunchedEffect(editorRef) {
        // Keyed on the remembered reference, so this collector starts once and lives as long as
        // this composable. A reload that arrives before the view exists is dropped.
        vm.docReloads.collect { json ->
            if (vm.pendingOps.get() == 0) {
                editorRef.get()?.reloadFromJsonPreservingCaret(json)
            } else {
                // An edit is in flight or queued — don't clobber unflushed
                // local ops. Flag the refresh for later.
                vm.deferredRefresh.set(true)
            }
        }
    }

    // `file` blocks (image attachments) download lazily through the view model;
    // when one lands, re-render the editor so the image draws.
    val fileImages by vm.fileImages.collectAsState()
    LaunchedEffect(fileImages) { editorRef.get()?.refreshImages() }

    // Doc links re-resolve their title from the tree — refresh when it changes,
    // but never mid-edit.
    val tree by vm.tree.collectAsState()
    // A tree change seen while ops are pending is skipped, and no deferred flag is set for it as
    // there is for doc reloads.
    LaunchedEffect(tree) { if (vm.pendingOps.get() == 0) editorRef.get()?.refreshDocRefs() }

    // Find/replace search: push the term + active match to the editor whenever
    // it changes and report the match count back.
    val docSearchTerm by vm.docSearchTerm.collectAsState()
    val docSearchActive by vm.docSearchActiveIndex.collectAsState()
    LaunchedEffect(docSearchTerm, docSearchActive) {
        // Falls back to 0 matches when no view exists yet.
        vm.docSearchMatchCount = editorRef.get()?.setSearch(docSearchTerm, docSearchActive) ?: 0
    }

    // Remote peers' cursors: translate the presence snapshot into paintable
    // carets. The local user's own entry is skipped, as are peers without a cursor.
    LaunchedEffect(editorRef) {
        vm.docPeers.collect { peers ->
            val carets = peers.filter { !it.isLocal }.mapNotNull { p ->
                val head = p.cursor?.head ?: return@mapNotNull null
                // Color.parseColor throws on a malformed string, and runCatching turns that into
                // null. The caret then takes a palette color keyed by public key, then user id,
                // then client id, so a peer's color stays the same between snapshots.
                val color = (p.color?.let { runCatching { Color.parseColor(it) }.getOrNull() })
                    ?: AccentPalette.accent(p.publicKey ?: p.userId ?: "client:${p.clientId}")
                // A blank name counts as no name.
                RemoteCaret(head, color, p.name?.takeIf { it.isNotBlank() })
            }
            editorRef.get()?.setRemoteCarets(carets)
        }
    }

    AndroidView(
        modifier = modifier.fillMaxWidth(),
        factory = { ctx ->
            PMEditText(ctx).apply {
                editorRef.set(this)
                // Apply the chosen app font before the doc loads.
                typeface = editorTypeface
                // editorJson is decoded only when the view is created. Later content reaches the
                // editor only through docReloads.
                setDoc(PMNodeJson.decodeForEditing(editorJson))
                // Route every editor transaction outward as an op.
                onEditOp = { op -> vm.submitEditOp(op) }
                // Broadcast the local selection as a presence cursor.
                onSelectionPm = { a, h -> vm.publishDocSelection(a, h) }
                // Slash-menu trigger: forward the caret to a registered block picker.
                onSlashTrigger = { caret -> onSlashLatest.value(caret) }
                // Doc-suggest `[[` trigger.
                onDocSuggestTrigger = { caret -> onDocSuggestLatest.value(caret) }
                // Emoji picker.
                onEmojiTrigger = { caret -> emojiCaret = caret }
                // @mention picker.
                onMentionTrigger = { caret -> mentionCaret = caret }
                // Receive image-keyboard content.
                onReceiveImageUri = { uri, caret -> vm.uploadPickedFile(uri, caret) }
                onFocusChangedCb = { focused -> vm.editorFocused = focused }
                onBlockContext = { type, marks ->
                    vm.setBlockContext(type, marks)
                }
                // Image blocks lazy-download through the view model.
                imageFor = { node ->
                    val uploadId = node.attrs["uploadId"] as? String
                    // A node without a string uploadId gets no image.
                    uploadId?.let { vm.currentFileImage(it) }
                }
                // Doc-link chips resolve their live title from the tree.
                docLabelFor = { id -> vm.treeLabelFor(id) }
                docIconFor = { id -> vm.treeIconFor(id) }
                onDocLinkTap = { id -> vm.openDoc(id) }
                // File-attachment chips open/download through the view model's
                // file-open path.
                onFileBlockTap = { uploadId, docId, filename, mime ->
                    vm.openFileBlock(uploadId, docId, filename, mime)
                }
                // Lazy-download a file block's bytes so its preview draws inline.
                onNeedImage = { node ->
                    (node.attrs["uploadId"] as? String)?.let { uploadId ->
                        vm.ensureFileImage(
                            uploadId,
                            node.attrs["docId"] as? String,
                            node.attrs["mimeType"] as? String ?: "",
                        )
                    }
                }
            }
        },
    )

    // The formatting toolbar, only while the editor has focus: each entry runs its command on the
    // selection, and a mark's entry shows active when the caret's text has that mark.
    if (vm.editorFocused) {
        val marks = vm.blockContext.collectAsState().value.second
        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())) {
            FORMATS.forEach { f ->
                IconToggleButton(checked = f.markKey != null && f.markKey in marks, onCheckedChange = {
                    editorRef.get()?.selectionPm()?.let { (a, h) -> vm.submitEditOp(EditOp.Command(f.cmd, f.arg, a, h)) }
                }) {
                    if (f.icon != null) LucideGlyph(f.icon, LocalContentColor.current, 20.dp) else Text(f.text ?: "")
                }
            }
        }
    }

    // Emoji picker bottom sheet.
    if (emojiCaret != null) {
        // The emoji goes straight into the editor, which then reports it as an op through
        // setOnEditOp.
        EmojiPickerSheet(
            onPick = { emoji ->
                editorRef.get()?.insertEmojiAtCaret(emoji)
                emojiCaret = null
            },
            onDismiss = { emojiCaret = null },
        )
    }
    // @mention picker: pick a peer to wrap their name in a mention.
    val caret = mentionCaret
    // The local copy lets onPick use this caret as a non-null value. Equal from/to values make the
    // mention an insertion with nothing replaced.
    if (caret != null) {
        // Peers are collected here only while the mention picker is open.
        val peers by vm.docPeers.collectAsState()
        MentionPickerSheet(
            peers = peers.filter { !it.isLocal },
            onPick = { peer ->
                val pubRef = peer.publicKey ?: peer.userId ?: "client-${peer.clientId}"
                val name = peer.name ?: "user"
                val color = peer.color ?: ""
                vm.submitEditOp(EditOp.Command("insertMention", "$pubRef|$name|$color", caret, caret))
                vm.notifyDocMention(listOf(pubRef))
                mentionCaret = null
            },
            onDismiss = { mentionCaret = null },
        )
    }
}
