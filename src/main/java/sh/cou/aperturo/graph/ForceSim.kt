package sh.cou.aperturo.graph

import kotlin.math.ceil
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.sqrt

/** Node radius grows with neighbor count, clamped to [12, 36]. */
fun forceNodeRadius(neighborCount: Int): Double =
    minOf(36.0, maxOf(12.0, neighborCount * 3.5 + 12.0))

/**
 * d3-force port: many-body charge, link springs, weak center and collision
 * forces. Runs headless on flat Double arrays; nodes are ticked by
 * index with a velocity update per node. No Compose/android imports.
 */
class ForceSim {
    var count: Int = 0
        private set

    // Simulation alpha (cooling factor).
    var alpha: Double = 0.0
        private set
    private var alphaTarget = 0.0
    private val alphaDecay = 0.04
    private val alphaMin = 0.001
    private val velocityMultiplier = 0.6

    // Positions / velocities (flat: index, not id).
    private var x = DoubleArray(0)
    private var y = DoubleArray(0)
    private var vx = DoubleArray(0)
    private var vy = DoubleArray(0)
    private var fixedMask = BooleanArray(0)
    private var fx = DoubleArray(0)
    private var fy = DoubleArray(0)

    private var radius = DoubleArray(0)        // simulation-unit radius, degree-scaled
    private var charge = DoubleArray(0)

    private var edges: List<ForceEdge> = emptyList()
    private var edgeBias = DoubleArray(0)      // how strongly each link moves its target
    private var edgeDistance = DoubleArray(0)  // spacing.linkDist * kind multiplier

    // Local RNG (jiggle) so the simulation is deterministic.
    private var rngState = 0x2545F4914F6CDD1DL

    private fun jiggle(): Double {
        // 64-bit LCG step -> uniform in [-5e-7, 5e-7].
        rngState = rngState * 6364136223846793005L + 1442695040888963407L
        val u = (rngState ushr 11).toDouble() / (1L shl 53).toDouble()
        return (u - 0.5) * 1e-6
    }

    val isSettled: Boolean get() = alpha < alphaMin

    /**
     * With alphaTarget 0, alpha shrinks by 0.96 per tick, so ceil(ln 0.001 / ln 0.96) = 170 ticks
     * bring it from 1.0 below alphaMin.
     */
    val presettleTickCount: Int
        get() = ceil(ln(alphaMin) / ln(1 - alphaDecay)).toInt()

    /**
     * Initialize nodes. Fixed nodes get their positions set to the supplied
     * [xs]/[ys] and they are not subject to integration. Optionally pre-settle
     * the simulation synchronously when [presettle] is true.
     */
    fun initialize(
        count: Int,
        xs: DoubleArray,
        ys: DoubleArray,
        fixed: BooleanArray,
        neighborCounts: IntArray,
        edges: List<ForceEdge>,
        spacing: ForceSpacing,
        presettle: Boolean,
    ) {
        this.count = count
        // Must precede setEdges, which reads spacing.linkDist for edgeDistance.
        this.spacing = spacing
        // xs and ys need at least count entries, because fx/fy below also index them for pinned
        // nodes.
        x = xs.copyOf()
        y = ys.copyOf()
        vx = DoubleArray(count)
        vy = DoubleArray(count)
        radius = DoubleArray(count) { i -> forceNodeRadius(if (i < neighborCounts.size) neighborCounts[i] else 0) }
        charge = DoubleArray(count) { spacing.charge }
        // copyOf pads with false, so nodes beyond fixed.size start unpinned.
        fixedMask = fixed.copyOf(count)
        fx = DoubleArray(count) { i -> if (i < fixed.size && fixed[i]) xs[i] else 0.0 }
        fy = DoubleArray(count) { i -> if (i < fixed.size && fixed[i]) ys[i] else 0.0 }
        setEdges(edges)
        if (presettle) {
            alpha = 1.0
            // Runs synchronously, and each tick is O(n^2) in many-body and collide.
            for (k in 0 until presettleTickCount) tick()
        } else {
            alpha = 0.0
        }
    }

    /** Rebuild edges + link biases from an edge set. */
    fun setEdges(newEdges: List<ForceEdge>) {
        edges = newEdges
        val deg = IntArray(count)
        for (e in edges) {
            // Indexes must be non-negative. Edges at or beyond count are kept but skipped here and
            // by every force.
            if (e.source < count && e.target < count) {
                deg[e.source]++
                deg[e.target]++
            }
        }
        // The target takes share b of each correction and the source takes 1 - b. Source degree 1
        // and target degree 3 give b = 0.25, so the busier end moves less.
        edgeBias = DoubleArray(edges.size) { i ->
            val e = edges[i]
            if (e.source >= count || e.target >= count) {
                0.5
            } else {
                val ds = deg[e.source].toDouble()
                val dt = deg[e.target].toDouble()
                if (ds + dt > 0) ds / (ds + dt) else 0.5
            }
        }
        edgeDistance = DoubleArray(edges.size) { i ->
            spacing.linkDist * edges[i].kind.distanceMultiplier
        }
        // Replaces the radius set in initialize, and duplicate edges count twice toward degree.
        radius = DoubleArray(count) { i -> forceNodeRadius(deg[i]) }
    }

    private var spacing: ForceSpacing = ForceSpacing.DEFAULT

    /**
     * Alpha is untouched and every force scales with it, so a settled simulation needs reheat to
     * show the new spacing. Radius is not recomputed.
     */
    fun setSpacing(s: ForceSpacing) {
        spacing = s
        charge = DoubleArray(count) { s.charge }
        edgeDistance = DoubleArray(edges.size) { i ->
            s.linkDist * edges[i].kind.distanceMultiplier
        }
    }

    /** Set a node's targets; a non-null x target pins the node, both null unpin it. */
    fun setFixed(index: Int, fxv: Double?, fyv: Double?) {
        if (index < 0 || index >= count) return
        // Only an x target sets the pin, holding y where it is unless a y target is given. A y-only
        // call stores fy without pinning.
        if (fxv != null) {
            fixedMask[index] = true
            fx[index] = fxv
            x[index] = fxv
            fy[index] = y[index]
        }
        if (fyv != null) {
            fy[index] = fyv
            y[index] = fyv
        }
        if (fxv == null && fyv == null) fixedMask[index] = false
    }

    fun setPosition(index: Int, px: Double, py: Double, pinned: Boolean) {
        if (index < 0 || index >= count) return
        x[index] = px
        y[index] = py
        // Unpinning keeps the old fx/fy, which integrate reads only while pinned.
        fixedMask[index] = pinned
        if (pinned) {
            fx[index] = px
            fy[index] = py
        }
    }

    /** Wake the simulation (drag start / wake-on-move). */
    fun reheat(a: Double) {
        // Zero velocities, then lift alpha to at least the target.
        for (i in 0 until count) {
            vx[i] = 0.0
            vy[i] = 0.0
        }
        // Never lowers alpha.
        alpha = max(alpha, a)
    }

    /** Copy current positions into a flat [x0,y0, x1,y1, ...] double buffer. */
    fun snapshotInto(out: DoubleArray) {
        // out needs at least 2 * count entries.
        for (i in 0 until count) {
            out[i * 2] = x[i]
            out[i * 2 + 1] = y[i]
        }
    }

    /** One physics step. Returns true while still warm. */
    fun tick(): Boolean {
        if (count == 0) return false
        // Decay runs before the forces, so after reheat(1.0) the first tick uses 0.96.
        alpha += (alphaTarget - alpha) * alphaDecay
        applyLinkForce()
        applyManyBody()
        applyCenter()
        applyCollide()
        integrate()
        return alpha >= alphaMin
    }

    private fun applyLinkForce() {
        for (i in edges.indices) {
            val e = edges[i]
            if (e.source >= count || e.target >= count) continue
            val s = e.source
            val t = e.target
            // Uses next-step estimates, so links earlier in this loop already affect later ones.
            var dx: Double = x[t] + vx[t] - (x[s] + vx[s])
            var dy: Double = y[t] + vy[t] - (y[s] + vy[s])
            // Jiggle keeps l above zero for coincident nodes.
            if (dx == 0.0) dx = jiggle()
            if (dy == 0.0) dy = jiggle()
            var l = sqrt(dx * dx + dy * dy)
            val d = edgeDistance[i]
            // With length 300, rest 180, alpha 1 and TREE, this gives 120 / 300 * 0.5 = 0.2 of the
            // offset.
            l = (l - d) / l * alpha * e.kind.strength
            dx *= l
            dy *= l
            val b = edgeBias[i]
            vx[t] -= dx * b
            vy[t] -= dy * b
            vx[s] += dx * (1.0 - b)
            vy[s] += dy * (1.0 - b)
        }
    }

    private val distanceMin2 = 1.0

    private fun applyManyBody() {
        // O(n^2) — dependency-free and exact.
        if (count <= 1) return
        for (i in 0 until count) {
            for (j in 0 until count) {
                if (j == i) continue
                var dx: Double = x[j] - x[i]
                var dy: Double = y[j] - y[i]
                if (dx == 0.0) dx = jiggle()
                if (dy == 0.0) dy = jiggle()
                var l = dx * dx + dy * dy
                // Below unit distance the squared length is replaced by its root, which is larger,
                // capping the push at close range.
                if (l < distanceMin2) l = sqrt(distanceMin2 * l)
                // The kick works out to charge * alpha / distance: -350 at distance 100 moves i
                // 3.5 away from j.
                val w = charge[j] * alpha / l
                vx[i] += dx * w
                vy[i] += dy * w
            }
        }
    }

    private fun applyCenter() {
        // centerStrength tracks the spacing preset (spread packs loosely ->
        // weaker pull).
        val s = spacing.centerStrength
        for (i in 0 until count) {
            // Pulls toward the origin: x = 100, strength 0.03 and alpha 1 give -3.
            vx[i] += (0.0 - x[i]) * s * alpha
            vy[i] += (0.0 - y[i]) * s * alpha
        }
    }

    // Keeps the simulation from packing nodes into overlapping discs.
    private val collideStrength = 0.85

    private fun applyCollide() {
        if (count <= 1) return
        val iters = 1
        for (iter in 0 until iters) {
            for (i in 0 until count) {
                // collideExtra pads each disc, so two unlinked DEFAULT nodes touch at 27 + 27 =
                // 54.
                val ri = radius[i] + spacing.collideExtra
                val ri2 = ri * ri
                val xi = x[i] + vx[i]
                val yi = y[i] + vy[i]
                for (j in i + 1 until count) {
                    val rj = radius[j] + spacing.collideExtra
                    val r = ri + rj
                    var dx = xi - (x[j] + vx[j])
                    var dy = yi - (y[j] + vy[j])
                    var l = dx * dx + dy * dy
                    if (l >= r * r) continue
                    if (dx == 0.0) {
                        dx = jiggle()
                        l += dx * dx
                    }
                    if (dy == 0.0) {
                        dy = jiggle()
                        l += dy * dy
                    }
                    l = sqrt(l)
                    // Closes 85% of the overlap along the line between the pair.
                    val scale = (r - l) / l * collideStrength
                    dx *= scale
                    dy *= scale
                    val rj2 = rj * rj
                    // Equal radii split the push in half. Otherwise the larger disc moves less.
                    val k2 = rj2 / (ri2 + rj2)
                    vx[i] += dx * k2
                    vy[i] += dy * k2
                    vx[j] -= dx * (1.0 - k2)
                    vy[j] -= dy * (1.0 - k2)
                }
            }
        }
    }

    private fun applyVelocityDecay(i: Int) {
        vx[i] *= velocityMultiplier
        vy[i] *= velocityMultiplier
    }

    private fun integrate() {
        for (i in 0 until count) {
            // Pinned nodes snap back to fx/fy every tick and drop any velocity the forces gave
            // them.
            if (fixedMask[i]) {
                x[i] = fx[i]
                y[i] = fy[i]
                vx[i] = 0.0
                vy[i] = 0.0
            } else {
                // Decay runs before the step, so 60% of the velocity is kept.
                applyVelocityDecay(i)
                x[i] += vx[i]
                y[i] += vy[i]
            }
        }
    }
}
