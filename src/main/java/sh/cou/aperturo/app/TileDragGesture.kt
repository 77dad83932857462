package sh.cou.aperturo.app

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerInputScope
import uniffi.apertura_ffi.TreeNode

/**
 * Long-press drag handler for one tile, usable wherever a suspend (PointerInputScope) -> Unit
 * block is expected.
 */
internal class TileDragGesture(
    private val tile: TreeNode,
    private val draggingTile: MutableState<String?>,
    private val dropBeforeId: MutableState<String?>,
    private val canReorder: Boolean,
    private val tiles: List<TreeNode>,
    private val vm: AppViewModel,
    private val docId: String,
    private val tileBounds: SnapshotStateMap<String, Rect>,
    private val dragPointer: MutableState<Offset>,
) : suspend (PointerInputScope) -> Unit {
    /**
     * Start and cancel both clear the drop target, and end hands it to commitTileDrop. Each move
     * is consumed, which marks it handled for other pointer handlers.
     */
    override suspend fun invoke(
        pointerScope: PointerInputScope,
    ) =
        pointerScope.detectDragGesturesAfterLongPress(
            onDragStart = { draggingTile.value = tile.id; dropBeforeId.value = null },
            onDragEnd = { commitTileDrop(canReorder, tiles, vm, docId, draggingTile, dropBeforeId) },
            onDragCancel = { draggingTile.value = null; dropBeforeId.value = null },
            onDrag = { change, _ ->
                change.consume()
                tileBounds[tile.id]?.let { r ->
                    dragPointer.value = Offset(r.left + change.position.x, r.top + change.position.y)
                    // The pointer is the tile's top-left plus the tile-local position, for example
                    // left 120 plus x 30 gives 150.
                    draggingTile.value?.let { drag ->
                        dropBeforeId.value = resolveTileDrop(tiles, tileBounds, drag, dragPointer.value)
                    }
                }
            },
        )
}
