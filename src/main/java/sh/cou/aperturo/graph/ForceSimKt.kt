package sh.cou.aperturo.graph

/** Node radius grows with neighbor count, clamped to [12, 36]. */
fun forceNodeRadius(neighborCount: Int): Double =
    minOf(36.0, maxOf(12.0, neighborCount * 3.5 + 12.0))
