/*
 * Lays out the open page and routes the editor's "/" menu. DocPage reads the editor JSON, the view
 * mode and the find-bar flag from AppViewModel, and shows either the page's renderer or the shared
 * DocEditor. The editor reports a "/" as a caret position in slashCaret, which opens
 * SlashMenuSheet. A pick goes through runSlash, which either submits an EditOp.Command at once or
 * stores a SlashFollowup (a page picker, an icon picker or a text prompt); its answer is then
 * submitted at the same caret. File entries go through the system content picker and are uploaded
 * at the stored caret. This state is keyed by node id, so switching pages drops any pending menu
 * or follow-up.
 */
package sh.cou.aperturo.app

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import sh.cou.aperturo.design.LucideGlyph
import sh.cou.aperturo.editor.EditOp
import uniffi.apertura_ffi.TreeNode

/**
 * The open page in the shell's main area: its header and properties, and, for a doc (or a page
 * shown as its document), the find bar and the editor with its "/" menu and its pickers.
 */
@Composable
internal fun DocPage(vm: AppViewModel, node: TreeNode) {
    val editorJson by vm.openDocEditorJson.collectAsStateWithLifecycle()
    val mode by vm.docViewMode.collectAsStateWithLifecycle()
    val searchOpen by vm.docSearchOpen.collectAsStateWithLifecycle()
    // Keyed by node.id, so these three reset when another page opens.
    var slashCaret by remember(node.id) { mutableStateOf<Int?>(null) }
    var followup by remember(node.id) { mutableStateOf<SlashFollowup?>(null) }
    // The activity result does not carry the caret, so it is stored here before launch and read
    // back when the file arrives.
    var fileCaret by remember(node.id) { mutableStateOf(0) }
    // A cancelled pick returns a null uri and uploads nothing.
    val pickFile = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        uri?.let { vm.uploadPickedFile(it, fileCaret) }
    }
    // Runs a picked "/" entry at [caret]: those that need more ask for it first.
    fun runSlash(action: SlashAction, caret: Int) {
        // Each command covers the empty range caret..caret. Example: Math block at caret 42 opens
        // a prompt, and on Insert it submits the entered formula at 42..42. Entries not listed
        // here are submitted at once with the action's own arg.
        when (action) {
            SlashAction.FILE_BLOCK, SlashAction.FILE_IMPORT -> {
                fileCaret = caret
                // A file block accepts only images; an import accepts any type.
                pickFile.launch(if (action == SlashAction.FILE_BLOCK) "image/*" else "*/*")
            }
            SlashAction.DOC_LINK, SlashAction.DOC_EMBED -> followup = SlashFollowup.DocPick(caret, action.command)
            SlashAction.PROSE_ICON -> followup = SlashFollowup.IconPick(caret)
            SlashAction.MATH_BLOCK, SlashAction.MATH_INLINE -> followup = SlashFollowup.Prompt(caret, action.command, action.label, "x^2 + y^2")
            SlashAction.KBD, SlashAction.BADGE, SlashAction.BUTTON -> followup = SlashFollowup.Prompt(caret, action.command, action.label, "Text")
            else -> vm.submitEditOp(EditOp.Command(action.command, action.arg, caret, caret))
        }
    }

    Column(Modifier.fillMaxSize()) {
        PageHeader(vm, node)
        PropertiesBar(vm, node)
        if (searchOpen) DocFindBar(vm)
        val json = editorJson
        // The renderer is shown only for a type that has one while the mode is RENDERER. Otherwise
        // the editor is shown, but only once the JSON has loaded; until then neither is shown.
        if (hasRenderer(node.pageType) && mode == DocViewMode.RENDERER) {
            PageRenderer(vm, node, Modifier.weight(1f))
        } else if (json != null) {
            // One editor for every page: a page opened next reaches it through docReloads, as its
            // later content does, so keys typed as the page opens stay in the view that holds it.
            DocEditor(
                vm, json, Modifier.weight(1f).padding(horizontal = 16.dp),
                onSlash = { slashCaret = it },
                onDocSuggest = { followup = SlashFollowup.DocPick(it, "insertDocLink") },
            )
        }
    }

    // The sheet is shown while slashCaret is set. A pick clears it before running the action, so
    // the menu closes even when a follow-up opens.
    slashCaret?.let { caret ->
        SlashMenuSheet(onPick = { slashCaret = null; runSlash(it, caret) }, onDismiss = { slashCaret = null })
    }
    when (val f = followup) {
        is SlashFollowup.DocPick -> {
            // The tree is collected only while the page picker is open. The current page is left
            // out, so a page cannot link to itself.
            val tree by vm.tree.collectAsStateWithLifecycle()
            PickSheet("Link to a page", tree.filter { it.id != node.id }, { it.label }, onDismiss = { followup = null }, onPick = {
                followup = null
                vm.submitEditOp(EditOp.Command(f.command, it.id, f.caret, f.caret))
            })
        }
        is SlashFollowup.IconPick -> IconPickSheet(onDismiss = { followup = null }) {
            followup = null
            // The chosen icon name is the command's argument.
            vm.submitEditOp(EditOp.Command("insertProseIcon", it, f.caret, f.caret))
        }
        is SlashFollowup.Prompt -> PromptDialog(f.title, f.placeholder, onDismiss = { followup = null }) {
            followup = null
            // The prompt's trimmed text is the command's argument; its confirm button stays
            // disabled while the text is blank.
            vm.submitEditOp(EditOp.Command(f.command, it, f.caret, f.caret))
        }
        null -> {}
    }
}

/** Find in the open doc: the term, and steps to the previous and next match. */
@Composable
private fun DocFindBar(vm: AppViewModel) {
    // The term and the current match are kept in the view model; the buttons step by -1 or +1.
    val term by vm.docSearchTerm.collectAsStateWithLifecycle()
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(
            value = term,
            onValueChange = { vm.setDocSearchTerm(it) },
            label = { Text("Find in page") },
            singleLine = true,
            modifier = Modifier.weight(1f),
        )
        IconButton(onClick = { vm.stepDocSearch(-1) }) { Icon(Icons.Default.KeyboardArrowUp, contentDescription = "Previous match") }
        IconButton(onClick = { vm.stepDocSearch(1) }) { Icon(Icons.Default.KeyboardArrowDown, contentDescription = "Next match") }
    }
}

/** The "/" menu: every [SlashAction] with its icon and subtitle. */
@Composable
private fun SlashMenuSheet(onPick: (SlashAction) -> Unit, onDismiss: () -> Unit) {
    // Lists every SlashAction in declaration order; a row shows its icon, label and subtitle.
    PickSheet("Insert", SlashAction.entries, { it.label }, onDismiss, onPick) { action ->
        LucideGlyph(action.icon, MaterialTheme.colorScheme.onSurfaceVariant, 20.dp)
        Column(Modifier.padding(start = 14.dp)) {
            Text(action.label)
            Text(action.subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** A bottom sheet listing [items]; a row shows [label] unless [row] draws it. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun <T> PickSheet(
    title: String,
    items: List<T>,
    label: (T) -> String,
    onDismiss: () -> Unit,
    onPick: (T) -> Unit,
    row: @Composable (T) -> Unit = { Text(label(it)) },
) {
    // Picking does not close the sheet; each caller clears its own state in onPick, which removes
    // the sheet.
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Text(title, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(horizontal = 20.dp))
        LazyColumn(Modifier.fillMaxWidth().padding(bottom = 16.dp)) {
            items(items) { item ->
                Row(
                    Modifier.fillMaxWidth().clickable { onPick(item) }.padding(horizontal = 20.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) { row(item) }
            }
        }
    }
}

/** The inline icon picker of the "/" menu's Icon entry. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun IconPickSheet(onDismiss: () -> Unit, onPick: (String) -> Unit) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        FlowRow(Modifier.padding(start = 16.dp, end = 16.dp, bottom = 24.dp)) {
            // Shows each name in ICON_SUGGESTIONS as a button that passes that name back.
            ICON_SUGGESTIONS.forEach { name ->
                IconButton(onClick = { onPick(name) }) { LucideGlyph(name, MaterialTheme.colorScheme.onSurface, 22.dp) }
            }
        }
    }
}

/** Asks for the text a "/" entry inserts (a formula, a key, a label). */
@Composable
private fun PromptDialog(title: String, placeholder: String, onDismiss: () -> Unit, onDone: (String) -> Unit) {
    // Starts empty each time the dialog enters composition, and followup passes through null
    // between prompts.
    var text by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { OutlinedTextField(value = text, onValueChange = { text = it }, placeholder = { Text(placeholder) }, singleLine = true) },
        confirmButton = { TextButton(onClick = { onDone(text.trim()) }, enabled = text.isNotBlank()) { Text("Insert") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
