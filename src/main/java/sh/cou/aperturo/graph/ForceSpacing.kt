package sh.cou.aperturo.graph

import kotlin.math.sqrt

/**
 * Physically scale-aware forces: nodes repel (many-body), links act as springs,
 * a weak centering pull holds the cluster together, and a collision force keeps
 * discs apart.
 */
data class ForceSpacing(
    val charge: Double,
    val linkDist: Double,
    val centerStrength: Double,
    val collideExtra: Double,
) {
    /** Spread forces out as the graph grows. */
    fun scaled(n: Int): ForceSpacing {
        // Scale is sqrt(n / 50) clamped to [1, 6]: up to 50 nodes keep the preset, 200 doubles it,
        // 1800 or more caps at 6. A count of zero or less counts as 1.
        val s = minOf(6.0, maxOf(1.0, sqrt(maxOf(1, n) / 50.0)))
        return ForceSpacing(
            charge = charge * s,
            linkDist = linkDist * s,
            centerStrength = centerStrength / maxOf(1.0, 0.7 * s),
            collideExtra = collideExtra * s,
        )
    }

    companion object {
        val DEFAULT = ForceSpacing(-350.0, 180.0, 0.03, 15.0)
        val COMPACT = ForceSpacing(-70.0, 50.0, 0.10, 2.0)
        val SPACIOUS = ForceSpacing(-700.0, 320.0, 0.01, 30.0)

        /** Resolve a preset key (unknown or null -> DEFAULT). */
        fun preset(key: String?): ForceSpacing = when (key) {
            "compact" -> COMPACT
            "spacious" -> SPACIOUS
            else -> DEFAULT
        }
    }
}
