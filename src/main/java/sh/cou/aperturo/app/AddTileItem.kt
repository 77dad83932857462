/*
 * Draws the trailing "add tile" cell of a lazy grid and the outlined button it uses. A click asks
 * the view model to create a child named "New tile" under the given document id. AddButton holds
 * no state; it only lays out an icon, a gap and the label across the full width.
 */
package sh.cou.aperturo.app

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Trailing grid item that appends a new tile to the document.
@Composable
internal fun LazyGridItemScope.AddTileItem(vm: AppViewModel, docId: String) {
    AddButton("Add tile") { vm.createChildInline(docId, "New tile") }
}

// Full-width outlined "+ label" button.
@Composable
internal fun AddButton(label: String, onClick: () -> Unit) {
    OutlinedButton(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        // The icon gets no content description because the Text label beside it already names the
        // action.
        Icon(Icons.Default.Add, contentDescription = null)
        Spacer(Modifier.width(6.dp))
        Text(label)
    }
}
