/*
 * Shows an epic as a one-line "Move →" label cut off with an ellipsis, and uses "Untitled" when
 * the label is empty or only whitespace.
 */
package sh.cou.aperturo.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import uniffi.apertura_ffi.TreeNode

@Composable
internal fun TimelineLabelRowText(epic: TreeNode) {
    Text(
        "Move → ${epic.label.ifBlank { "Untitled" }}",
        maxLines = 1, overflow = TextOverflow.Ellipsis,
    )
}
