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

/**
 * The id of the tile the dragged one would be dropped before: the tile other than [dragId] whose
 * bounds hold [pointer], or null when the pointer is over no other tile.
 */
internal fun resolveTileDrop(
    tiles: List<TreeNode>,
    bounds: SnapshotStateMap<String, Rect>,
    dragId: String,
    pointer: Offset,
): String? = tiles.firstOrNull { it.id != dragId && bounds[it.id]?.contains(pointer) == true }?.id

/**
 * Ends a tile drag: when reordering is allowed and a target was found, moves the dragged tile under
 * [docId] to just before the target; the drag state is cleared either way.
 */
internal fun commitTileDrop(
    canReorder: Boolean,
    tiles: List<TreeNode>,
    vm: AppViewModel,
    docId: String,
    draggingTile: MutableState<String?>,
    dropBeforeId: MutableState<String?>,
) {
    val dragId = draggingTile.value
    val beforeId = dropBeforeId.value
    draggingTile.value = null
    dropBeforeId.value = null
    if (!canReorder || dragId == null || beforeId == null) return
    val rest = tiles.filter { it.id != dragId }.sortedBy { it.order }
    val i = rest.indexOfFirst { it.id == beforeId }
    if (i < 0) return
    vm.moveNode(dragId, docId, computeOrderBetween(rest.getOrNull(i - 1)?.order, rest[i].order))
}
