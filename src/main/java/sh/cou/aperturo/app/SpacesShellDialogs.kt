/*
 * Draws the shell's dialogs from the holders that SpacesShell owns. Each dialog shows while its
 * flag is true or its target is non-null, and its dismiss path writes false or null back, which
 * removes it on the next composition. Confirming calls the matching AppViewModel method with the
 * node's id, while the dialogs themselves keep only the text or type being edited. TextDialog and
 * NewPageDialog pass trimmed input and then call onDismiss from the same click, so the caller's
 * holder is cleared right after the view model call. Several dialogs can compose at once if
 * several holders are set.
 */
package sh.cou.aperturo.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import uniffi.apertura_ffi.TreeNode

/** The shell's dialogs, each shown while its flag or target is set. */
@Composable
internal fun SpacesShellDialogs(
    vm: AppViewModel,
    showNewSpace: MutableState<Boolean>,
    showNewDoc: MutableState<Boolean>,
    newChildParent: MutableState<TreeNode?>,
    renameTarget: MutableState<TreeNode?>,
    changeTypeTarget: MutableState<TreeNode?>,
    deleteTarget: MutableState<TreeNode?>,
) {
    // A new space starts from an empty name, and createSpace receives the trimmed name.
    if (showNewSpace.value) {
        TextDialog("New space", "Name", "", "Create", onDismiss = { showNewSpace.value = false }) { vm.createSpace(it) }
    }
    // The view model receives the selected type as its raw value.
    if (showNewDoc.value) {
        NewPageDialog("New page", onDismiss = { showNewDoc.value = false }) { label, type -> vm.createTopLevel(label, type.raw) }
    }
    // The parent's label goes into the title, and the child is created under parent.id.
    newChildParent.value?.let { parent ->
        NewPageDialog("New page in ${parent.label}", onDismiss = { newChildParent.value = null }) { label, type ->
            vm.createChild(parent.id, label, type.raw)
        }
    }
    // The field is prefilled with the node's current label.
    renameTarget.value?.let { node ->
        TextDialog("Rename ${node.label}", "Name", node.label, "Rename", onDismiss = { renameTarget.value = null }) { vm.renameNode(node.id, it) }
    }
    // The remembered type is keyed on node.id, so if the target switches straight to another node,
    // the picker restarts from that node's current type, read through PageType.from.
    changeTypeTarget.value?.let { node ->
        var type by remember(node.id) { mutableStateOf(PageType.from(node.pageType)) }
        // Confirming sends the chosen type and then clears the target. Cancel and tapping outside
        // clear it without calling the view model.
        AlertDialog(
            onDismissRequest = { changeTypeTarget.value = null },
            title = { Text("Change type of ${node.label}") },
            text = { PageTypePicker(selection = type, onSelect = { type = it }) },
            confirmButton = {
                TextButton(onClick = { vm.changeNodeType(node.id, type.raw); changeTypeTarget.value = null }) { Text("Change") }
            },
            dismissButton = { TextButton(onClick = { changeTypeTarget.value = null }) { Text("Cancel") } },
        )
    }
    deleteTarget.value?.let { node ->
        AlertDialog(
            onDismissRequest = { deleteTarget.value = null },
            title = { Text("Delete ${node.label}?") },
            text = { Text("The page and the pages inside it go to the trash.") },
            confirmButton = {
                TextButton(onClick = { vm.deleteNode(node.id); deleteTarget.value = null }) {
                    // The confirm label uses the theme's error color.
                    Text("Delete", color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = { TextButton(onClick = { deleteTarget.value = null }) { Text("Cancel") } },
        )
    }
}

/** One text field; [onConfirm] gets the trimmed text, which must not be blank. */
@Composable
internal fun TextDialog(title: String, label: String, initial: String, confirm: String, onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    // The initial text is read only on the first composition; the dialog leaves composition when
    // hidden, so each opening starts from the initial text again.
    var text by remember { mutableStateOf(initial) }
    // Confirm is enabled only for non-blank text: "   " keeps it disabled, and "  Notes " is
    // passed on as "Notes".
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { OutlinedTextField(value = text, onValueChange = { text = it }, label = { Text(label) }, singleLine = true) },
        confirmButton = {
            TextButton(onClick = { onConfirm(text.trim()); onDismiss() }, enabled = text.isNotBlank()) { Text(confirm) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

/** A page's name and type. */
@Composable
private fun NewPageDialog(title: String, onDismiss: () -> Unit, onCreate: (String, PageType) -> Unit) {
    // Each opening starts with an empty name and the DOC type.
    var label by remember { mutableStateOf("") }
    var type by remember { mutableStateOf(PageType.DOC) }
    // Create passes the trimmed name and the selected type, then calls onDismiss, and it stays
    // disabled while the name is blank.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                OutlinedTextField(
                    value = label, onValueChange = { label = it }, label = { Text("Name") },
                    singleLine = true, modifier = Modifier.fillMaxWidth(),
                )
                PageTypePicker(selection = type, onSelect = { type = it })
            }
        },
        confirmButton = {
            TextButton(onClick = { onCreate(label.trim(), type); onDismiss() }, enabled = label.isNotBlank()) { Text("Create") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
