/*
 * Exercises GraphController against a fake host, along with the force-layout helpers. Each
 * controller is attached to a host and this coroutine scope, then fed the tree by sync. It lays
 * the nodes out, asks the host for reference edges, and writes positions back through
 * setNodeMetaMany as a JSON array of entries with an id and a patch. Reparenting goes to
 * moveNodeUnder, and writes are read back after stop. The last test checks RowEdges, node radius,
 * spacing presets and ForceSim directly.
 */
package sh.cou.aperturo.graph

import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import uniffi.apertura_ffi.TreeNode
import kotlin.math.hypot

class GraphTest {
    /**
     * tn gives each node an uppercase label, type "doc" and optional meta JSON; order places
     * siblings.
     */
    private fun tn(id: String, parent: String?, order: Double, meta: String? = null) =
        TreeNode(id, id.uppercase(), order, "doc", null, null, null, 0u, meta, parent, null)

    // r > a(a1, a2), b(b1, b2); "x" hangs outside the root.
    private val tree = listOf(
        tn("r", null, 0.0), tn("a", "r", 1.0), tn("b", "r", 2.0), tn("a1", "a", 1.0), tn("a2", "a", 2.0),
        tn("b1", "b", 1.0), tn("b2", "b", 2.0), tn("x", null, 9.0),
    )

    /**
     * Host records every meta write and every move. createNodeReturningId always answers "new",
     * and graphReferenceEdges returns the fixed refs.
     */
    private class Host(val refs: List<Pair<String, String>>) : GraphController.GraphHost {
        val writes = mutableListOf<String>()
        val moves = mutableListOf<Pair<String, String>>()
        override fun moveNodeUnder(childId: String, newParentId: String) { moves += childId to newParentId }
        override suspend fun createNodeReturningId(parentId: String, label: String): String? = "new"
        override fun setNodeMetaMany(entriesJson: String) { writes += entriesJson }
        override suspend fun graphReferenceEdges(nodeIds: List<String>) = refs
    }

    @Test
    fun forceLayoutSettlesAndPersists() = runBlocking {
        val c = GraphController()
        val host = Host(listOf("a1" to "b2"))
        c.attach(host, this)
        c.sync("r", tree, null)
        // The reference edge arrives asynchronously and the debounced save follows the settle.
        withTimeout(10_000) { while (host.writes.isEmpty() || c.edges.none { it.kind == ForceEdgeKind.TAG }) delay(20) }
        assertTrue(c.settled)
        // Neither the root r nor the stray x is among the six nodes. The order checked here is the
        // controller's own, not the tree list's.
        assertEquals(listOf("a", "a1", "b1", "b", "a2", "b2"), c.nodes.map { it.id })
        // The four TREE edges link a to a1 and a2, and b to b1 and b2. The two ROW edges pair the
        // two child lanes by index. The single TAG edge is the a1 to b2 reference.
        assertEquals(mapOf(ForceEdgeKind.TREE to 4, ForceEdgeKind.ROW to 2, ForceEdgeKind.TAG to 1),
            c.edges.groupingBy { it.kind }.eachCount())
        for (i in c.nodes.indices) for (j in i + 1 until c.nodes.size) {
            // Collision keeps discs apart; springs and the centre pull keep the cluster together.
            val d = hypot(c.xs[i] - c.xs[j], c.ys[i] - c.ys[j])
            assertTrue("$i-$j $d", d > 20.0 && d < 2000.0)
        }
        val saved = Json.parseToJsonElement(host.writes.last()).jsonArray.map { it.jsonObject["id"]!!.jsonPrimitive.content }
        // The last save covers every displayed node.
        assertEquals(c.nodes.map { it.id }.toSet(), saved.toSet())
        // Tracing references from a1 gives a1 plus its referenced b2.
        assertEquals(setOf("a1", "b2"), c.tracedSet("a1", GraphController.TraceMode.REFERENCES))
        c.stop()
    }

    @Test
    fun savedLayoutPinsAndReparentRules() = runBlocking {
        // Each node at list index i is saved with graphX i*100 and graphY -i*100, and only a is
        // pinned.
        val meta = { x: Int, pinned: Boolean -> """{"graphX":$x,"graphY":${-x},"graphPinned":$pinned}""" }
        val saved = tree.mapIndexed { i, n -> if (n.id == "r" || n.id == "x") n else n.copy(metaJson = meta(i * 100, n.id == "a")) }
        val c = GraphController()
        val host = Host(emptyList())
        c.attach(host, this)
        c.sync("r", saved, "compact")
        // A fully saved layout is shown as saved, without a presettle.
        assertEquals(listOf(100.0, 300.0, 500.0, 200.0, 400.0, 600.0), c.xs.toList())
        assertEquals(listOf(true, false, false, false), c.nodes.take(4).map { it.pinned })

        c.connectMoveUnder("a", "a1") // a1 is a's descendant: refused
        c.connectMoveUnder("a1", "b")
        // Only the second move reaches the host.
        assertEquals(listOf("a1" to "b"), host.moves)
        // From a, only b's subtree is connectable: a itself and its descendants are excluded.
        assertEquals(setOf("b", "b1", "b2"), c.connectableTargets("a").map { it.id }.toSet())
        assertEquals(setOf("a", "a1", "a2"), c.tracedSet("a", GraphController.TraceMode.DESCENDANTS))
        assertEquals(setOf("a1", "a"), c.tracedSet("a1", GraphController.TraceMode.ANCESTORS))

        // Pinning b saves a one-entry patch with graphPinned true and b's current x, which is
        // xs[3] because b is the fourth node.
        c.togglePin("b")
        val entry = Json.parseToJsonElement(host.writes.last()).jsonArray.single().jsonObject
        assertEquals("b", entry["id"]!!.jsonPrimitive.content)
        assertEquals(true, entry["patch"]!!.jsonObject["graphPinned"]!!.jsonPrimitive.boolean)
        assertEquals(c.xs[3], entry["patch"]!!.jsonObject["graphX"]!!.jsonPrimitive.double, 0.0)
        // A drag released just before the page closes is still saved.
        c.beginDrag("a")
        c.dragTo("a", 700.0, 70.0)
        c.endDrag("a")
        // stop still writes the drag, so the last write has a at x 700.
        c.stop()
        val drag = Json.parseToJsonElement(host.writes.last()).jsonArray.single { it.jsonObject["id"]!!.jsonPrimitive.content == "a" }
        assertEquals(700.0, drag.jsonObject["patch"]!!.jsonObject["graphX"]!!.jsonPrimitive.double, 0.0)
    }

    @Test
    fun aSyncWithTheSameStructureShowsNewLabels() = runBlocking {
        val c = GraphController()
        c.attach(Host(emptyList()), this)
        c.sync("r", tree, null)
        // Renamed on another device: the structure stays the same.
        c.sync("r", tree.map { it.copy(label = "${it.id}!") }, null)
        // Labels update even though the second sync has the same structure.
        assertEquals(listOf("a!", "a1!", "b1!", "b!", "a2!", "b2!"), c.nodes.map { it.label })
        c.stop()
    }

    @Test
    fun engineRules() {
        // Child lanes link row by row only with the next lane; a leaf lane in between breaks the chain.
        val n = { id: String, p: String, o: Int -> RowEdges.Node(id, p, o.toDouble()) }
        val lanes = listOf(n("A", "p", 1), n("B", "p", 2), n("C", "p", 3)) +
            (1..3).map { n("a$it", "A", it) } + (1..2).map { n("c$it", "C", it) }
        // B's empty lane sits between A and C, so no pair forms.
        assertEquals(emptyList<RowEdges.Pair>(), RowEdges.compute(lanes))
        // Without B, A and C are adjacent and pair by index; a3 has no partner in C.
        assertEquals(listOf(RowEdges.Pair("a1", "c1"), RowEdges.Pair("a2", "c2")), RowEdges.compute(lanes.filter { it.id != "B" }))
        // The radius grows with the argument: 0 gives 12, 2 gives 19 and 99 gives 36.
        assertEquals(listOf(12.0, 19.0, 36.0), listOf(0, 2, 99).map { forceNodeRadius(it) })
        // An unknown preset name falls back to DEFAULT, and scaled(200) doubles its linkDist.
        assertEquals(ForceSpacing.DEFAULT.linkDist * 2, ForceSpacing.preset("nope").scaled(200).linkDist, 1e-9)
        // scaled(100_000) multiplies COMPACT's charge by 6.
        assertEquals(ForceSpacing.COMPACT.charge * 6, ForceSpacing.preset("compact").scaled(100_000).charge, 1e-9)

        // A pinned node holds its place while two coincident neighbours are pushed apart.
        val sim = ForceSim()
        val links = listOf(ForceEdge(0, 1, ForceEdgeKind.TREE), ForceEdge(1, 2, ForceEdgeKind.TREE))
        // Only node 0 is marked fixed, at (50, 50). Nodes 1 and 2 start one unit apart and are
        // linked in a chain through node 1. With presettle, the sim is already settled when
        // initialize returns.
        sim.initialize(3, doubleArrayOf(50.0, 0.0, 0.0), doubleArrayOf(50.0, 0.0, 1.0), booleanArrayOf(true),
            IntArray(3), links, ForceSpacing.DEFAULT, presettle = true)
        assertTrue(sim.isSettled)
        val out = DoubleArray(6).also { sim.snapshotInto(it) }
        assertEquals(listOf(50.0, 50.0), listOf(out[0], out[1]))
        assertTrue(hypot(out[2] - out[4], out[3] - out[5]) > 60.0)
        // Pinned by an x target alone, a node keeps its y.
        sim.setFixed(1, 80.0, null)
        sim.tick()
        val pinned = DoubleArray(6).also { sim.snapshotInto(it) }
        // After one tick, node 1's x is 80 while its y keeps the settled value.
        assertEquals(listOf(80.0, out[3]), listOf(pinned[2], pinned[3]))
        // The lower second reheat does not cool the sim: alpha keeps the higher 0.2.
        sim.reheat(0.2)
        sim.reheat(0.1)
        assertEquals(0.2, sim.alpha, 0.0)
    }
}
