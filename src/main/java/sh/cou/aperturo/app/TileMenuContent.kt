/*
 * Builds the entries of a gallery tile's overflow menu: set cover, rating, rename, duplicate and
 * delete. Each click handler is a separate action object wrapped in remember. Each is keyed on the
 * values it captures, so recomposition reuses the same handler until those inputs change. The
 * menu, cover-target and rename-target states are passed in from the caller and handed on only to
 * the actions that take them.
 */
package sh.cou.aperturo.app

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import uniffi.apertura_ffi.TreeNode

// Entries of a gallery tile's overflow menu.
@Composable
internal fun ColumnScope.TileMenuContent(
    tile: TreeNode,
    picker: ManagedActivityResultLauncher<String, Uri?>,
    scope: CoroutineScope,
    vm: AppViewModel,
    menu: MutableState<Boolean>,
    coverTargetId: MutableState<String?>,
    renameTarget: MutableState<TreeNode?>,
) {
    // Keyed on picker as well as tile, because the action captures the launcher.
    DropdownMenuItem(
        text = { Text("Set cover") },
        onClick = remember(tile, picker) { SetCoverAction(tile, picker, menu, coverTargetId) },
        leadingIcon = { Icon(Icons.Default.Star, contentDescription = null) },
    )
    DropdownMenuItem(
        text = { TileRatingContent(vm, tile, menu) },
        // The entry's content handles its own interaction.
        onClick = {},
    )
    DropdownMenuItem(
        text = { Text("Rename") },
        onClick = remember(tile) { RenameClick(tile, menu, renameTarget) },
    )
    // Duplicate gets the coroutine scope because the action may outlive this menu's composition.
    DropdownMenuItem(
        text = { Text("Duplicate") },
        onClick = remember(scope, vm, tile) { DuplicateClick(scope, menu, vm, tile) },
        leadingIcon = { Icon(Icons.Default.Add, contentDescription = null) },
    )
    // Unlike Duplicate, Delete is built without the coroutine scope and is keyed only on the view
    // model and tile.
    DropdownMenuItem(
        text = { Text("Delete") },
        onClick = remember(vm, tile) { DeleteClick(vm, tile, menu) },
    )
}
