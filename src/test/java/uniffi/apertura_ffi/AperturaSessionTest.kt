/*
 * Drives AperturaSession through its observers. Connecting reports Connecting and then either
 * Connected or Failed, and edits in the open space are pushed to the OpenSpaceObserver. A second
 * session on the same server URL sees the first session's space, and its edits and presence reach
 * the first session's observer. Observers are registered before connect or openSpace so that no
 * callback is missed, and every session is closed at the end of its test.
 */
package uniffi.apertura_ffi

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import sh.cou.aperturo.app.SheetCellResult

/** The session object against the native library (the stand-in in stubs/apertura_ffi). */
class AperturaSessionTest {
    /**
     * Records each connection state in arrival order. The copy-on-write list lets a callback
     * append while the test reads it.
     */
    private class Connection : ConnectionObserver {
        val states = CopyOnWriteArrayList<ConnectionDto>()
        override fun onConnectionChanged(state: ConnectionDto) {
            states += state
        }
    }

    private class OpenSpace : OpenSpaceObserver {
        /**
         * Volatile so that the latest lists written by the callbacks are seen by the test thread.
         */
        @Volatile var tree: List<TreeNode> = emptyList()
        @Volatile var peers: List<PeerDto> = emptyList()
        override fun onSyncStateChanged(state: SpaceSyncDto) {}
        override fun onTreeChanged(nodes: List<TreeNode>) {
            tree = nodes
        }
        override fun onSpacePeersChanged(peers: List<PeerDto>) {
            this.peers = peers
        }
    }

    @Test
    fun connectBuildATreeAndReadItBack() = runBlocking {
        uniffiEnsureInitialized() // contract version and API checksums
        val session = AperturaSession()
        val connection = Connection()
        val space = OpenSpace()
        session.observeConnection(connection)
        session.observeOpenSpace(space)

        val info = session.connect(ConnectRequest("https://tree.example.org/", "alice", "secret"))
        assertEquals("https://tree.example.org", info.serverUrl)
        // Only the classes are compared because the Connecting payload is not checked; the
        // Connected info must equal the returned info.
        assertEquals(listOf(ConnectionDto.Connecting::class, ConnectionDto.Connected::class), connection.states.map { it::class })
        assertEquals(info, (connection.states.last() as ConnectionDto.Connected).info)

        val team = session.createSpace("Team", null, false)
        session.openSpace(team.id)
        val a = session.createTopLevelInSpace("A", "doc")
        val b = session.createTopLevelInSpace("B", "kanban")
        val c = session.createChildInSpace(a, "C", "doc")
        session.renameNodeInSpace(b, "Board")
        // Moves C from under A to under B, so A ends with 0 children and B with 1.
        session.moveNodeInSpace(c, b, null)
        session.setNodeMetaInSpace(c, """{"icon":"star","graphX":1.5}""")
        // Meta patches merge into the stored object, and a null value deletes its key. Here graphX
        // is removed and checked is added beside icon.
        session.setNodeMetaInSpace(c, """{"graphX":null,"checked":true}""")

        val nodes = space.tree
        // The flat list keeps the order a, b, c even after C moved.
        assertEquals(listOf(a, b, c), nodes.map { it.id })
        val byId = nodes.associateBy { it.id }
        assertEquals("Board", byId.getValue(b).label)
        assertEquals("kanban", byId.getValue(b).pageType)
        assertEquals(b, byId.getValue(c).parentId)
        assertEquals(listOf(0u, 1u), listOf(byId.getValue(a).childCount, byId.getValue(b).childCount))
        // The merged meta also feeds the separate icon field.
        assertEquals("""{"icon":"star","checked":true}""", byId.getValue(c).metaJson)
        assertEquals("star", byId.getValue(c).icon)
        // The pushed tree equals what currentSpaceTree returns on demand.
        assertEquals(nodes, session.currentSpaceTree())
        session.close()
    }

    @Test
    fun aMalformedUrlEndsInFailed() = runBlocking {
        val session = AperturaSession()
        val connection = Connection()
        session.observeConnection(connection)
        try {
            session.connect(ConnectRequest("not a url", "alice", "secret"))
            fail("connect accepted a malformed URL")
        } catch (e: AperturaException) {
            // Even when connect throws, a final Failed state carries the raw URL and a non-empty
            // error, and no current session is left.
            val failed = connection.states.last() as ConnectionDto.Failed
            assertEquals("not a url", failed.serverUrl)
            assertTrue(failed.error.isNotEmpty())
        }
        assertEquals(null, session.currentSession())
        session.close()
    }

    @Test
    fun anotherSessionsEditsAndPresenceReachTheOpenSpace() = runBlocking {
        val url = "https://shared.example.org"
        val mine = AperturaSession()
        val theirs = AperturaSession()
        val space = OpenSpace()
        mine.observeOpenSpace(space)
        mine.connect(ConnectRequest(url, "alice", "secret"))
        theirs.connect(ConnectRequest(url, "bob", "hunter2"))

        val team = mine.createSpace("Team", "shared", false)
        // The space created by mine is listed by theirs through refreshSpaces.
        assertEquals(listOf(team), theirs.refreshSpaces())
        mine.openSpace(team.id)
        theirs.openSpace(team.id)
        val page = theirs.createTopLevelInSpace("From Bob", "doc")

        assertEquals(listOf("From Bob"), space.tree.map { it.label })
        // The peers are the local user, flagged isLocal, and the remote user, not flagged.
        assertEquals(setOf("alice" to true, "bob" to false), space.peers.map { it.name to it.isLocal }.toSet())
        theirs.deleteNodeInSpace(page)
        assertEquals(emptyList<TreeNode>(), space.tree)
        // A delete made by the other session moves the page into mine's trash.
        assertEquals(listOf(page), mine.currentSpaceTrash().map { it.id })
        theirs.close()
        mine.close()
    }

    @Test
    fun recalcSheetEvaluatesTheFormulaRules() {
        uniffiEnsureInitialized()
        // Each inner list is one column and each index within it a row. So A1=2, A2=3, B1=4, and
        // A1+A2*(B1-1) = 2+3*3 = 11. SUM(A1:B2) skips the text cell: 2+3+4 = 9. The references A8
        // and A9 point at each other, so both become a cycle.
        val cells = """[["2","3","=A1+A2*(B1-1)","=SUM(A1:B2)","=a1/0","=C1","=1+","=A9","=A8"],["4","x"," =B1 * 2 "]]"""
        val got = Json.decodeFromString<List<SheetCellResult>>(recalcSheet(cells))
        // Results come column by column, and the padded formula " =B1 * 2 " still evaluates to 8.
        assertEquals(listOf("2", "3", "11", "9", "#DIV/0!", "#REF!", "#ERROR!", "#CYCLE!", "#CYCLE!", "4", "x", "8"), got.map { it.display })
        // Row numbers are zero-based, so A5 through A9 report rows 4 to 8.
        assertEquals(listOf(4, 5, 6, 7, 8), got.filter { it.error != null }.map { it.row })
        assertEquals(11.0, got[2].number)
    }
}
