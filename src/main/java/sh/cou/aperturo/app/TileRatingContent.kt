/*
 * Draws a row of five clickable stars for a tile, highlighted up to the rating stored in its
 * metadata JSON. Tapping star i closes the menu and writes a rating of i through the view model.
 * The rating function reads that value back, so the highlighting follows whatever metadata the
 * tile currently holds.
 */
package sh.cou.aperturo.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import sh.cou.aperturo.design.LucideGlyph
import uniffi.apertura_ffi.TreeNode

@Composable
internal fun TileRatingContent(
    vm: AppViewModel,
    tile: TreeNode,
    menuState: MutableState<Boolean>,
) {
    Row {
        for (i in 1..5) {
            // Keyed on vm, tile and i, so each star keeps the same lambda across recompositions
            // until one of these changes.
            val onClick: () -> Unit =
                remember(vm, tile, i) {
                    {
                        menuState.value = false
                        // Star 3 sends the string {"rating":3.0}, because the number is put as a
                        // Double.
                        vm.setNodeMeta(tile.id, buildJsonObject { put("rating", i.toDouble()) }.toString())
                    }
                }
            Box(
                Modifier.clickable(onClick = onClick).padding(2.dp),
            ) {
                LucideGlyph(
                    "star",
                    if (i <= rating(tile)) {
                        MaterialTheme.colorScheme.primary
                    } else {
                        MaterialTheme.colorScheme.outlineVariant
                    },
                    18.dp,
                )
            }
        }
    }
}

/** The tile's "rating" from its metadata; 0 when unset or unreadable. */
internal fun rating(tile: TreeNode): Double =
    tile.metaJson?.let { runCatching { META_JSON.parseToJsonElement(it).jsonObject.dbl("rating") }.getOrNull() } ?: 0.0
