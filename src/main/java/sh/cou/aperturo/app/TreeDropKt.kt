@file:JvmName("TreeDropKt")

package sh.cou.aperturo.app

import androidx.compose.runtime.snapshots.SnapshotStateMap

/**
 * Order value between two neighbours: their midpoint when both exist, 1024
 * beyond the only neighbour at an end, and the current time in milliseconds
 * when there is no neighbour at all.
 */
internal fun computeOrderBetween(prev: Double?, next: Double?): Double = when {
    prev != null && next != null -> (prev + next) / 2.0
    // For example, next 1024 gives 0.0; repeated front inserts drive orders negative.
    prev == null && next != null -> next - 1024.0
    prev != null && next == null -> prev + 1024.0
    else -> System.currentTimeMillis().toDouble()
}

/** The row a dragged node hovers over and the zone of that row. */
internal data class DropPlacement(val targetId: String, val zone: DropZone)

/**
 * The drop target under root y [y]: the row whose recorded bounds (root top, height) hold it,
 * with its top quarter BEFORE, bottom quarter AFTER and the middle INSIDE. Null over no row, over
 * the dragged row, or where [TreeDrop.resolve] would refuse the drop (into its own subtree).
 */
internal fun resolveHover(
    rows: List<TreeRow>,
    rowBounds: SnapshotStateMap<String, Pair<Float, Float>>,
    dropNodes: List<DropNode>,
    draggingId: String,
    y: Float,
): DropPlacement? {
    val row = rows.firstOrNull { r ->
        val b = rowBounds[r.node.id]
        b != null && y >= b.first && y < b.first + b.second
    } ?: return null
    val (top, height) = rowBounds[row.node.id] ?: return null
    val f = (y - top) / height
    val zone = when {
        f < 0.25f -> DropZone.BEFORE
        f > 0.75f -> DropZone.AFTER
        else -> DropZone.INSIDE
    }
    return DropPlacement(row.node.id, zone)
        .takeIf { TreeDrop.resolve(dropNodes, draggingId, it.targetId, zone) != null }
}
