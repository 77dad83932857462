/*
 * Supplies the Epic and Milestone entries of a timeline add menu. Each entry is a vertically
 * centered row with an 18 dp outlined icon, a 10 dp gap and body-medium text. A click first sets
 * addMenu to false, closing the menu, and then calls the matching callback, so the menu state is
 * cleared even if the callback fails.
 */
package sh.cou.aperturo.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountTree
import androidx.compose.material.icons.outlined.Flag
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun ColumnScope.TimelineToolbarAddMenu(
    onAddEpic: () -> Unit,
    onAddMilestone: () -> Unit,
    addMenu: MutableState<Boolean>,
) {
    DropdownMenuItem(
        text = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A null content description makes the icon decorative, and the Text after it
                // gives the item its accessible label.
                Icon(Icons.Outlined.AccountTree, contentDescription = null, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(10.dp))
                Text("Epic", style = MaterialTheme.typography.bodyMedium)
            }
        },
        onClick = { addMenu.value = false; onAddEpic() },
    )
    // Uses the same layout as the Epic entry so the two rows line up. Only the icon, the label and
    // the callback differ.
    DropdownMenuItem(
        text = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Outlined.Flag, contentDescription = null, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(10.dp))
                Text("Milestone", style = MaterialTheme.typography.bodyMedium)
            }
        },
        onClick = { addMenu.value = false; onAddMilestone() },
    )
}
