@file:JvmName("TreeDropKt")

package sh.cou.aperturo.app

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
