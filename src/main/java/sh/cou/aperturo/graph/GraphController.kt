package sh.cou.aperturo.graph

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import kotlin.math.sqrt

import uniffi.apertura_ffi.TreeNode

/**
 * Drives a [ForceSim] and mirrors its state into Compose snapshot state
 * (nodes, edges, xs[], ys[]). This class owns the coroutine scheduling and
 * the Compose state; node positions are read through [xs]/[ys] and
 * invalidated via [frame].
 */
class GraphController {

    // -----------------------------------------------------------------------
    // Model types
    // -----------------------------------------------------------------------

    data class GNode(
        val id: String,
        val label: String,
        val icon: String?,
        val colorHex: String?,
        var pinned: Boolean,
        val neighborCount: Int,
        val pageType: String? = null,
        val updatedAt: Long? = null,
    ) {
        /**
         * The radius grows with neighborCount, which counts every edge kind.
         */
        val radius: Double get() = forceNodeRadius(neighborCount)
    }

    /**
     * source and target are indices into nodes for the current build only.
     */
    data class GEdge(
        val source: Int,
        val target: Int,
        val kind: ForceEdgeKind,
    )

    // -----------------------------------------------------------------------
    // Public observable state (Compose snapshots)
    // -----------------------------------------------------------------------

    var nodes: List<GNode> by mutableStateOf(emptyList())
        private set
    var edges: List<GEdge> by mutableStateOf(emptyList())
        private set
    var settled: Boolean by mutableStateOf(false)
        internal set
    /** Bumped on every position commit. */
    var frame: Int by mutableIntStateOf(0)
        internal set
    /** Node positions, parallel to nodes. */
    var xs: DoubleArray = DoubleArray(0); private set
    /**
     * xs and ys are changed in place, so Compose cannot see these writes. Readers must key on
     * frame instead.
     */
    var ys: DoubleArray = DoubleArray(0); private set

    // -----------------------------------------------------------------------
    // Reusable buffers
    // -----------------------------------------------------------------------

    private val sim = ForceSim()
    /**
     * Snapshot buffer reused every driver tick instead of allocating a fresh
     * 2n DoubleArray. Sized to 2 * node count on rebuild; the commit loops
     * are also bound by it.
     */
    internal var snapBuf = DoubleArray(0)

    // -----------------------------------------------------------------------
    // Sync state
    // -----------------------------------------------------------------------

    internal var rootId: String = ""
    /**
     * Maps node id to its index in nodes, xs, ys and sim. It is replaced on every rebuild.
     */
    private var indexById: HashMap<String, Int> = HashMap()
    private var fingerprint: String = ""
    private var driver: Job? = null
    /** Bumped on every (re)start so a stale coroutine stops. */
    internal var driverGen: Int = 0

    // Spacing
    private var spacing: ForceSpacing = ForceSpacing.DEFAULT

    // Persistence
    private var draggingId: String? = null
    /**
     * Maps id to (x, y, pinned) as last persisted or received. Saves and remote updates diff
     * against it.
     */
    private var savedLayout: HashMap<String, Triple<Double, Double, Boolean>> = HashMap()
    private var saveJob: Job? = null
    private var host: GraphHost? = null
    private var scope: CoroutineScope? = null

    // Cached cross-reference pairs.
    // Invariant: rawEdges = tree + row + tag.
    private var cachedRefEdges: List<Pair<String, String>> = emptyList()
    private var lastSubtree: List<TreeNode> = emptyList()
    private var refreshingRefs = false

    /**
     * Null coordinates mean the metadata had no usable graphX or graphY.
     */
    private data class GraphPos(val x: Double?, val y: Double?, val pinned: Boolean)

    companion object {
        private val JSON = Json { ignoreUnknownKeys = true }
    }

    // -----------------------------------------------------------------------
    // Core API
    // -----------------------------------------------------------------------

    fun attach(host: GraphHost, scope: CoroutineScope) {
        // Without attach, sync still builds nodes but no driver, save or reference fetch runs.
        this.host = host
        this.scope = scope
    }

    /**
     * Diffs against the existing fingerprint and only rebuilds when the
     * structure actually changed.
     */
    fun sync(rootId: String, tree: List<TreeNode>, spacingKey: String?) {
        this.rootId = rootId
        val subtree = collectSubtree(rootId, tree)
        // Scale sim force params to graph size.
        spacing = ForceSpacing.preset(spacingKey).scaled(subtree.size)

        val fp = structuralFingerprint(subtree)
        // The isNotEmpty check forces a rebuild whenever no nodes are shown yet, even if the
        // fingerprint matches.
        if (fp == fingerprint && nodes.isNotEmpty()) {
            // Same structure — just apply any remote position changes and show new labels, icons
            // and colours. A reference rebuild seeds from this subtree's metadata.
            lastSubtree = subtree
            val byId = subtree.associateBy { it.id }
            nodes = nodes.map { n -> byId[n.id]?.let { n.copy(label = it.label, icon = it.icon, colorHex = it.color) } ?: n }
            applyRemotePositions(subtree)
            return
        }

        // The first build passes structuralChange = false, so a fully saved layout is not reheated
        // on open.
        val hadNodes = nodes.isNotEmpty()
        fingerprint = fp
        lastSubtree = subtree
        rebuild(subtree, structuralChange = hadNodes)
        // Async-refresh cross-reference edges; rebuild again if they changed.
        refreshRefEdges(subtree.map { it.id })
    }

    private fun rebuild(subtree: List<TreeNode>, structuralChange: Boolean) {
        // An empty subtree stops the driver and shows nothing. settled is true so remote updates
        // are not held back.
        if (subtree.isEmpty()) {
            driver?.cancel()
            driver = null
            nodes = emptyList()
            edges = emptyList()
            xs = DoubleArray(0)
            ys = DoubleArray(0)
            settled = true
            return
        }

        // Capture current positions BEFORE replacing nodes/xs/ys.
        val priorPos = HashMap<String, Pair<Double, Double>>()
        for (i in nodes.indices) {
            if (i < xs.size) priorPos[nodes[i].id] = Pair(xs[i], ys[i])
        }

        val ids = subtree.map { it.id }

        val idxMap = HashMap<String, Int>()
        ids.forEachIndexed { i, id -> idxMap[id] = i }
        indexById = idxMap
        val idSet = ids.toHashSet()

        // Build edge lists.
        val rawEdges = buildEdges(subtree, idSet)

        // Degree counts.
        val degree = IntArray(ids.size)
        // Each edge adds to both ends. A pair linked by both a tree edge and a row edge therefore
        // counts twice.
        for (e in rawEdges) {
            degree[e.source]++
            degree[e.target]++
        }

        // Parent index map (only parents inside the subtree).
        val parentIndexById = HashMap<String, Int>()
        for (tn in subtree) {
            val pid = tn.parentId
            if (pid != null) {
                // Parents outside the subtree, including the root, get no entry, so their children
                // fall back to the ring seed.
                val pi = indexById[pid]
                if (pi != null) parentIndexById[tn.id] = pi
            }
        }

        val seedX = DoubleArray(ids.size)
        val seedY = DoubleArray(ids.size)
        val fixed = BooleanArray(ids.size)
        val newSaved = HashMap<String, Triple<Double, Double, Boolean>>()

        // Seed priority: saved metadata, then the prior on-screen position, then near the parent's
        // prior position, then the hashed ring.
        subtree.forEachIndexed { i, tn ->
            val gp = decodeGraphMeta(tn)
            fixed[i] = gp.pinned
            // A node with graphPinned but without both coordinates is still fixed in the sim, but
            // it gets no savedLayout entry.
            if (gp.x != null && gp.y != null) {
                seedX[i] = gp.x; seedY[i] = gp.y
                newSaved[tn.id] = Triple(gp.x, gp.y, gp.pinned)
            } else {
                // Preserve the prior position of nodes that already existed.
                val prior = priorPos[tn.id]
                if (prior != null) {
                    seedX[i] = prior.first; seedY[i] = prior.second
                } else {
                    // Spawn near the parent's prior position, else on the seed ring.
                    val (sx, sy) = spawnSeed(tn, parentIndexById[tn.id], priorPos, subtree, ids.size)
                    seedX[i] = sx; seedY[i] = sy
                }
            }
        }
        savedLayout = newSaved

        nodes = subtree.mapIndexed { i, tn ->
            GNode(
                id = tn.id,
                label = tn.label,
                icon = tn.icon,
                colorHex = tn.color,
                pinned = fixed[i],
                neighborCount = degree[i],
                pageType = tn.pageType,
                updatedAt = tn.updatedAt,
            )
        }
        edges = rawEdges.map { GEdge(it.source, it.target, it.kind) }

        // Reinitialize sim; carry seeded positions in.
        xs = seedX; ys = seedY
        // Size the snapshot buffer to 2n for this topology (reused on every tick).
        snapBuf = DoubleArray(ids.size * 2)
        settled = false

        // Every node has a saved layout => warm start from the saved positions.
        val allLoaded = subtree.all { savedLayout[it.id] != null }
        sim.initialize(ids.size, seedX, seedY, fixed, degree, rawEdges, spacing, !allLoaded)

        if (!allLoaded) {
            // Commit the initialized positions right away.
            // Reuse snapBuf rather than allocating a fresh one per rebuild.
            sim.snapshotInto(snapBuf)
            // snapBuf is interleaved: node i's x is at 2i and its y at 2i + 1. It holds 2n values,
            // so three nodes use six slots.
            for (i in nodes.indices) {
                if (i * 2 + 1 < snapBuf.size && i < xs.size) { xs[i] = snapBuf[i * 2]; ys[i] = snapBuf[i * 2 + 1] }
            }
            settled = sim.isSettled
            // onSettled runs here even when the sim is not settled yet. It only schedules the
            // debounced save while the driver keeps ticking.
            frame++
            onSettled()
        } else if (structuralChange) {
            // Warm start after a structural change: reheat so new nodes find their place.
            sim.reheat(0.3)
        }

        startDriver()
    }

    // -----------------------------------------------------------------------
    // Edge building
    // -----------------------------------------------------------------------

    private fun buildEdges(subtree: List<TreeNode>, idSet: Set<String>): List<ForceEdge> {
        val list = ArrayList<ForceEdge>()

        // Tree edges: link each node to its parent.
        // Nodes whose parent is the root get no tree edge: the root is
        // excluded from the nodes by collectSubtree.
        for (tn in subtree) {
            val pid = tn.parentId
            // Tree edges run parent to child. tracedSet and descendantsOf read source as parent.
            if (pid != null && pid != rootId && idSet.contains(pid)) {
                val si = indexById[pid]
                val ti = indexById[tn.id]
                if (si != null && ti != null) {
                    list.add(ForceEdge(si, ti, ForceEdgeKind.TREE))
                }
            }
        }

        // Row edges computed by RowEdges.
        val rowNodes = subtree.map { RowEdges.Node(it.id, it.parentId, it.order) }
        val rowPairs = RowEdges.compute(rowNodes)
        for (r in rowPairs) {
            val ri = indexById[r.source]
            val ti = indexById[r.target]
            if (ri != null && ti != null) {
                list.add(ForceEdge(ri, ti, ForceEdgeKind.ROW))
            }
        }

        // Tag/reference edges from the cached cross-reference pairs.
        for ((a, b) in cachedRefEdges) {
            // Pairs naming an id outside the current subtree are dropped.
            val ai = indexById[a]
            val bi = indexById[b]
            if (ai != null && bi != null) {
                list.add(ForceEdge(ai, bi, ForceEdgeKind.TAG))
            }
        }

        return list
    }

    // -----------------------------------------------------------------------
    // Cross-reference edge fetch
    // -----------------------------------------------------------------------

    /**
     * Fetches cross-reference edges in [scope] and rebuilds the graph when
     * they differ from the cached ones. Failures count as no edges.
     */
    private fun refreshRefEdges(nodeIds: List<String>) {
        val v = host ?: return
        val s = scope ?: return
        if (refreshingRefs || nodeIds.isEmpty()) return
        // Only one fetch runs at a time. A sync during a fetch starts none, so its id list is not
        // fetched.
        refreshingRefs = true
        s.launch {
            val fresh = try {
                v.graphReferenceEdges(nodeIds)
            } catch (_: Throwable) {
                emptyList()
            }
            // The flag is cleared before comparing so later syncs can fetch again even if nothing
            // changed.
            refreshingRefs = false
            // Sorted "from>to" keys make the compare ignore list order. Direction and duplicates
            // still count.
            val newKey = fresh.map { "${it.first}>${it.second}" }.sorted()
            val oldKey = cachedRefEdges.map { "${it.first}>${it.second}" }.sorted()
            if (newKey == oldKey) return@launch
            // lastSubtree may be newer than the ids that were fetched. The rebuild uses the latest
            // subtree.
            cachedRefEdges = fresh
            // Rebuild the sim with fresh ref edges (full structural reheat).
            if (lastSubtree.isNotEmpty()) rebuild(lastSubtree, structuralChange = true)
        }
    }

    // -----------------------------------------------------------------------
    // Driver
    // -----------------------------------------------------------------------

    private fun startDriver() {
        driver?.cancel()
        // The generation check stops an earlier loop even if its cancellation has not landed yet.
        driverGen++
        val gen = driverGen
        // With no scope the old driver is cancelled and none replaces it. Positions stay as
        // committed.
        val s = scope ?: return
        driver = s.launch {
            while (isActive && gen == driverGen) {
                val running = sim.tick()
                // Reuse the snapshot buffer (no per-tick allocation) and commit only
                // into the already-sized xs/ys.
                sim.snapshotInto(snapBuf)
                for (i in nodes.indices) {
                    if (i * 2 + 1 < snapBuf.size && i < xs.size) {
                        // Skip the node being dragged: it stays at its drag-frame
                        // position until the local drag ends.
                        if (nodes[i].id == draggingId) continue
                        // The dragged node is skipped so its drag position is not overwritten by
                        // the sim mid-gesture.
                        xs[i] = snapBuf[i * 2]; ys[i] = snapBuf[i * 2 + 1]
                    }
                }
                frame++
                if (!running) {
                    settled = true
                    onSettled()
                    break
                }
                // The 16 ms pause gives roughly 60 commits per second and lets the scope run other
                // work between ticks.
                delay(16) // ~60fps
            }
        }
    }

    private fun resumeIfIdle() {
        // A running driver is reused, so reheating does not restart the loop or bump driverGen.
        if (driver?.isActive == true) return
        startDriver()
    }

    internal fun onSettled() {
        // Trigger debounced position writes once settled.
        scheduleSave()
    }

    // -----------------------------------------------------------------------
    // Tracing / highlight
    // -----------------------------------------------------------------------

    /** Immediate neighbors of a node, found by scanning all edges. */
    fun neighbors(id: String): Set<String> {
        val idx = indexById[id] ?: return emptySet()
        val set = HashSet<String>()
        for (e in edges) {
            // else-if means a self-loop edge adds the node itself once.
            if (e.source == idx && e.target < nodes.size) set.add(nodes[e.target].id)
            else if (e.target == idx && e.source < nodes.size) set.add(nodes[e.source].id)
        }
        return set
    }

    enum class TraceMode { ALL, ANCESTORS, DESCENDANTS, REFERENCES, SIBLINGS }

    /**
     * Connected set for trace-on-select.
     * ALL = ancestors + descendants + row siblings + referenced.
     */
    fun tracedSet(id: String, mode: TraceMode): Set<String> {
        if (indexById[id] == null) return emptySet()
        val set = HashSet<String>()
        set.add(id)

        // Build adjacency maps (single pass over edges).
        val parentOf = HashMap<String, String>()
        val childrenOf = HashMap<String, MutableList<String>>()
        val rowSiblings = HashMap<String, MutableSet<String>>()
        val refMap = HashMap<String, MutableSet<String>>()

        for (e in edges) {
            if (e.source >= nodes.size || e.target >= nodes.size) continue
            val src = nodes[e.source].id
            val tgt = nodes[e.target].id
            when (e.kind) {
                ForceEdgeKind.TREE -> {
                    // source=parent, target=child (as built by buildEdges)
                    parentOf[tgt] = src
                    childrenOf.getOrPut(src) { mutableListOf() }.add(tgt)
                }
                ForceEdgeKind.ROW -> {
                    rowSiblings.getOrPut(src) { mutableSetOf() }.add(tgt)
                    rowSiblings.getOrPut(tgt) { mutableSetOf() }.add(src)
                }
                ForceEdgeKind.TAG -> {
                    refMap.getOrPut(src) { mutableSetOf() }.add(tgt)
                    refMap.getOrPut(tgt) { mutableSetOf() }.add(src)
                }
            }
        }

        fun collectAncestors() {
            var cur: String? = parentOf[id]
            while (cur != null) {
                // add returns false on a repeat, which stops the walk at a cycle instead of
                // looping.
                if (!set.add(cur)) break
                cur = parentOf[cur]
            }
        }
        fun collectDescendants() {
            val queue = ArrayDeque<String>()
            queue.addAll(childrenOf[id] ?: emptyList())
            while (queue.isNotEmpty()) {
                val desc = queue.removeFirst()
                // Only newly added ids are expanded, so cycles or shared children do not loop.
                if (set.add(desc)) queue.addAll(childrenOf[desc] ?: emptyList())
            }
        }
        fun collectSiblings() { set.addAll(rowSiblings[id] ?: emptySet()) }
        fun collectRefs() { set.addAll(refMap[id] ?: emptySet()) }

        when (mode) {
            TraceMode.ALL -> { collectAncestors(); collectDescendants(); collectSiblings(); collectRefs() }
            TraceMode.ANCESTORS -> collectAncestors()
            TraceMode.DESCENDANTS -> collectDescendants()
            TraceMode.REFERENCES -> collectRefs()
            TraceMode.SIBLINGS -> collectSiblings()
        }

        return set
    }

    // -----------------------------------------------------------------------
    // Interaction: shake
    // -----------------------------------------------------------------------

    fun shake(alpha: Double = 0.30) {
        sim.reheat(alpha)
        settled = false
        resumeIfIdle()
    }

    // -----------------------------------------------------------------------
    // Interaction: add node
    // -----------------------------------------------------------------------

    /** Create a new child under root at (gx, gy); pinned so it stays where dropped. */
    fun addNodeAt(gx: Double, gy: Double, label: String = "New node") {
        val v = host ?: return
        val s = scope ?: return
        s.launch {
            val newId = try {
                // Creation failure and a null id both end here without writing metadata.
                v.createNodeReturningId(rootId, label)
            } catch (_: Throwable) {
                null
            } ?: return@launch
            v.setNodeMetaMany("[${metaEntry(newId, gx, gy, true)}]")
        }
    }

    /** Re-parent sourceId under targetId unless that would create a cycle. */
    fun connectMoveUnder(sourceId: String, targetId: String) {
        if (sourceId == targetId) return
        // The cycle check uses only the tree edges shown now. A target outside the subtree is not
        // checked.
        val descendants = descendantsOf(sourceId)
        if (descendants.contains(targetId)) return
        // The new structure arrives through a later sync. Until then, shake only reheats the
        // current layout.
        host?.moveNodeUnder(sourceId, targetId)
        // Structure changed (new TREE edge) — reheat.
        shake(0.15)
    }

    private fun descendantsOf(id: String): Set<String> {
        val childrenOf = HashMap<String, MutableList<String>>()
        for (e in edges) {
            if (e.kind == ForceEdgeKind.TREE && e.source < nodes.size && e.target < nodes.size)
                childrenOf.getOrPut(nodes[e.source].id) { mutableListOf() }.add(nodes[e.target].id)
        }
        val out = HashSet<String>()
        val queue = ArrayDeque<String>()
        queue.addAll(childrenOf[id] ?: emptyList())
        while (queue.isNotEmpty()) {
            val c = queue.removeFirst()
            if (out.add(c)) queue.addAll(childrenOf[c] ?: emptyList())
        }
        return out
    }

    /** Eligible reparent targets (excludes self and descendants). */
    fun connectableTargets(excluding: String): List<GNode> {
        val descIds = descendantsOf(excluding)
        return nodes.filter { it.id != excluding && !descIds.contains(it.id) }
    }

    // -----------------------------------------------------------------------
    // Interaction: drag
    // -----------------------------------------------------------------------

    fun beginDrag(id: String) {
        draggingId = id
    }

    fun dragTo(id: String, gx: Double, gy: Double) {
        val idx = indexById[id] ?: return
        if (idx < xs.size) { xs[idx] = gx; ys[idx] = gy }
        // The dragged node is fixed in the sim so its neighbours react to the drag.
        sim.setFixed(idx, gx, gy)
        frame++
        settled = false
        resumeIfIdle()
    }

    fun endDrag(id: String) {
        draggingId = null
        val idx = indexById[id] ?: return
        if (idx >= nodes.size) return
        // Keep pinned nodes pinned; release unpinned ones to float freely.
        if (!nodes[idx].pinned) sim.setFixed(idx, null, null)
        sim.reheat(0.10)
        settled = false
        resumeIfIdle()
        scheduleSave()
    }

    // -----------------------------------------------------------------------
    // Interaction: pin / unpin
    // -----------------------------------------------------------------------

    fun togglePin(id: String) {
        val idx = indexById[id] ?: return
        if (idx >= nodes.size) return
        val nowPinned = !nodes[idx].pinned

        // A new list is assigned so the snapshot state registers the change.
        nodes = nodes.toMutableList().also { it[idx] = it[idx].copy(pinned = nowPinned) }

        // Pin at the current position; unpinning releases the node in the sim.
        val px = xs[idx]; val py = ys[idx]
        sim.setFixed(idx, if (nowPinned) px else null, if (nowPinned) py else null)
        // This writes at once and updates savedLayout, so the next flushSave skips this node.
        persistOne(id, px, py, nowPinned)
    }

    // -----------------------------------------------------------------------
    // Interaction: spacing preset switch
    // -----------------------------------------------------------------------

    fun applySpacing(key: String) {
        // The scaling uses the same node count as sync, so switching presets matches a fresh sync.
        spacing = ForceSpacing.preset(key).scaled(nodes.size)
        sim.setSpacing(spacing)
        sim.reheat(0.50)
        settled = false
        resumeIfIdle()
    }

    // -----------------------------------------------------------------------
    // Interaction: remote drag override
    // -----------------------------------------------------------------------

    fun applyRemoteDrag(id: String, gx: Double, gy: Double) {
        val idx = indexById[id] ?: return
        // The sim is not touched. If the driver is running, the next tick overwrites this
        // position.
        if (idx < xs.size) {
            xs[idx] = gx; ys[idx] = gy
            frame++
        }
        // Display only: nothing is pinned or persisted here.
    }

    // -----------------------------------------------------------------------
    // Remote position refresh
    // -----------------------------------------------------------------------

    /**
     * When the fingerprint matches (no structural change) we still need to
     * pick up remote graphX/graphY/graphPinned updates without a full rebuild.
     */
    private fun applyRemotePositions(subtree: List<TreeNode>) {
        // Only apply once the sim has settled.
        if (!settled) return
        // Remote positions are ignored until the sim settles. They are not recorded, so a later
        // sync with the same structure can still apply them.
        var changed = false
        subtree.forEach { tn ->
            if (tn.id == draggingId) return@forEach
            val idx = indexById[tn.id] ?: return@forEach
            val gp = decodeGraphMeta(tn)
            if (gp.x != null && gp.y != null) {
                // savedLayout holds the last written or received position, so a remote echo of a
                // local save is not applied again.
                val prev = savedLayout[tn.id]
                // A move under 1.0 unit in either axis counts as unchanged. The negated comparison
                // also treats NaN as changed.
                val differs = prev == null
                    || !(abs(prev.first - gp.x) < 1.0)
                    || !(abs(prev.second - gp.y) < 1.0)
                    || prev.third != gp.pinned
                if (differs) {
                    if (idx < xs.size) { xs[idx] = gp.x; ys[idx] = gp.y }
                    if (idx < nodes.size && nodes[idx].pinned != gp.pinned) {
                        // nodes field — must copy
                        nodes = nodes.toMutableList().also { it[idx] = it[idx].copy(pinned = gp.pinned) }
                    }
                    // This is recorded before the sim update so the next flushSave does not write
                    // the remote value back.
                    savedLayout[tn.id] = Triple(gp.x, gp.y, gp.pinned)
                    // Inject pin state into the sim so it respects the remote coords.
                    sim.setPosition(idx, gp.x, gp.y, gp.pinned)
                    changed = true
                }
            }
        }
        if (changed) frame++
    }

    // -----------------------------------------------------------------------
    // Persistence — debounced batched node-meta write
    // -----------------------------------------------------------------------

    private fun scheduleSave() {
        val s = scope ?: return
        // Debounce: each call cancels the pending write, so saving happens 500 ms after the last
        // trigger.
        saveJob?.cancel()
        saveJob = s.launch {
            delay(500)
            flushSave()
        }
    }

    private fun flushSave() {
        val v = host ?: return
        val sb = StringBuilder("[")
        var first = true
        for (i in nodes.indices) {
            if (i >= xs.size) continue
            val node = nodes[i]
            // The dragged node is left out. endDrag schedules another save once it is released.
            if (node.id == draggingId) continue // local drag not yet committed
            val px = xs[i]; val py = ys[i]
            val prev = savedLayout[node.id]
            val changed = prev == null
                || !(abs(prev.first - px) < 1.0)
                || !(abs(prev.second - py) < 1.0)
                || prev.third != node.pinned
            if (!changed) continue
            if (!first) sb.append(",")
            first = false
            sb.append(metaEntry(node.id, px, py, node.pinned))
            // savedLayout is updated before the write is sent, so a failed write is not retried by
            // the next flush.
            savedLayout[node.id] = Triple(px, py, node.pinned)
        }
        sb.append("]")
        // Nothing is sent when no node moved by at least 1.0 unit or changed pin state.
        if (!first) {
            // At least one entry was written.
            v.setNodeMetaMany(sb.toString())
        }
    }

    private fun persistOne(id: String, px: Double, py: Double, pinned: Boolean) {
        savedLayout[id] = Triple(px, py, pinned)
        host?.setNodeMetaMany("[${metaEntry(id, px, py, pinned)}]")
    }

    /**
     * JsonPrimitive quotes and escapes the id. Numbers and booleans use Kotlin's toString, e.g.
     * {"id":"a","patch":{"graphX":1.5,"graphY":-2.0,"graphPinned":true}}.
     */
    internal fun metaEntry(id: String, px: Double, py: Double, pinned: Boolean): String =
        """{"id":${JsonPrimitive(id)},"patch":{"graphX":$px,"graphY":$py,"graphPinned":$pinned}}"""

    // -----------------------------------------------------------------------
    // Lifecycle
    // -----------------------------------------------------------------------

    fun stop() {
        driver?.cancel()
        driver = null
        // A save still waiting out its debounce (a drag just released) is written now, not dropped.
        if (saveJob?.isActive == true) flushSave()
        saveJob?.cancel()
        saveJob = null
    }

    // -----------------------------------------------------------------------
    // Private helpers
    // -----------------------------------------------------------------------

    private fun decodeGraphMeta(tn: TreeNode): GraphPos {
        val raw = tn.metaJson ?: return GraphPos(null, null, false)
        // Malformed JSON or a non-object value yields no position and unpinned.
        val obj = runCatching { JSON.parseToJsonElement(raw).jsonObject }.getOrNull()
            ?: return GraphPos(null, null, false)
        val gx = obj["graphX"]?.jsonPrimitive?.doubleOrNull
        val gy = obj["graphY"]?.jsonPrimitive?.doubleOrNull
        // A missing or non-boolean graphPinned counts as unpinned.
        val gp = obj["graphPinned"]?.jsonPrimitive?.booleanOrNull ?: false
        return GraphPos(gx, gy, gp)
    }

    private fun collectSubtree(rootId: String, tree: List<TreeNode>): List<TreeNode> {
        val childrenOf = HashMap<String, MutableList<TreeNode>>()
        for (n in tree) {
            val p = n.parentId ?: continue
            childrenOf.getOrPut(p) { mutableListOf() }.add(n)
        }
        val out = ArrayList<TreeNode>()
        val queue = ArrayDeque<TreeNode>()
        queue.addAll(childrenOf[rootId] ?: emptyList())
        val seen = HashSet<String>()
        while (queue.isNotEmpty()) {
            val n = queue.removeFirst()
            // seen guards against cycles and duplicate entries. The root is never included, even
            // if reachable again.
            if (seen.contains(n.id) || n.id == rootId) continue
            seen.add(n.id)
            out.add(n)
            queue.addAll(childrenOf[n.id] ?: emptyList())
        }
        // sortedBy is stable, so nodes with equal order keep breadth-first order. Node indices
        // follow this sorted order.
        return out.sortedBy { it.order }
    }

    /**
     * The fingerprint is sorted so input order does not matter. It covers only id, parent and
     * order: label, icon or colour changes alone take the positions-only path and leave the GNode
     * fields as they were.
     */
    private fun structuralFingerprint(subtree: List<TreeNode>): String =
        subtree.map { "${it.id}:${it.parentId ?: "_"}:${it.order}" }
            .sorted()
            .joinToString("|")

    /**
     * Seed position for a node without saved or prior coordinates: near its
     * parent's prior position if there is one, else on a hashed ring.
     */
    private fun spawnSeed(
        tn: TreeNode,
        parentIdx: Int?,
        priorPos: Map<String, Pair<Double, Double>>,
        subtree: List<TreeNode>,
        total: Int,
    ): Pair<Double, Double> {
        // Prefer: spawn near the parent's prior position.
        if (parentIdx != null && parentIdx < subtree.size) {
            // parentIdx indexes subtree, which shares its order with ids and indexById.
            val parentPrior = priorPos[subtree[parentIdx].id]
            if (parentPrior != null) {
                val angle = pseudoUnit(tn.id) * 2 * PI
                // The child is offset by half the link distance, e.g. linkDist 80 puts it 40 units
                // from its parent.
                val d = spacing.linkDist * 0.5
                return Pair(parentPrior.first + cos(angle) * d, parentPrior.second + sin(angle) * d)
            }
        }
        // Ring seed.
        return seedRing(tn.id, total)
    }

    private fun seedRing(id: String, total: Int): Pair<Double, Double> {
        var h = 0
        // This wraps on overflow like String.hashCode, so the same id always gives the same seed.
        for (c in id) h = h * 31 + c.code
        // Masking to the low 32 bits reads the wrapped Int hash as unsigned, so the angle below
        // always lies in [0, 2π].
        val h32 = h.toLong() and 0xFFFFFFFFL
        // Dividing by 2^32 − 1 maps the unsigned hash into [0, 1].
        val angle = h32.toDouble() / 4294967295.0 * 2 * PI
        val baseR = max(spacing.linkDist, sqrt(total.toDouble()) * spacing.linkDist * 0.90)
        // Up to +50 % radius jitter per node.
        val h2 = (1664525 * h).toLong() and 0xFFFFFFFFL
        // The radius is baseR scaled by 1.0–1.5 from the second hash. With total = 16 and linkDist
        // = 100, baseR = max(100, 4 * 100 * 0.90) = 360, so r falls between 360 and 540.
        val r = (h2.toDouble() / 4294967295.0) * baseR * 0.5 + baseR
        return Pair(cos(angle) * r, sin(angle) * r)
    }

    private fun pseudoUnit(id: String): Double {
        var h = 0
        for (c in id) h = h * 31 + c.code
        // Returns a value in [0, 1] from the id alone, so a new child gets the same offset angle
        // on every rebuild.
        val h32 = (22695477 * h).toLong() and 0xFFFFFFFFL
        return h32.toDouble() / 4294967295.0
    }


    // -----------------------------------------------------------------------
    // Host interface
    // -----------------------------------------------------------------------

    interface GraphHost {
        /** Re-parent [childId] under [newParentId]. */
        fun moveNodeUnder(childId: String, newParentId: String)

        /** Create a new child under [parentId]; returns the new node id (or null). */
        suspend fun createNodeReturningId(parentId: String, label: String): String?

        /**
         * Persist position metadata for multiple nodes in one batched write.
         * [entriesJson] is a JSON array of `{"id":"...","patch":{"graphX":N,"graphY":N,"graphPinned":B}}`.
         */
        fun setNodeMetaMany(entriesJson: String)

        /**
         * Fetch cross-reference edges for the given node ids as (from, to)
         * node id pairs. A failure is treated by the caller as no extra edges.
         */
        suspend fun graphReferenceEdges(nodeIds: List<String>): List<Pair<String, String>>
    }
}
