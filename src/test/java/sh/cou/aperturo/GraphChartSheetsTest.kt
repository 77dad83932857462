/*
 * Exercises the graph, chart and sheets page views. Each test signs in, opens a new page of that
 * kind and seeds children through the view model. It then checks what is drawn, mostly through
 * content descriptions, and what is saved back into node metadata.
 */
package sh.cou.aperturo

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 13: the graph, chart and sheets page views, driven from the app's start. */
@RunWith(RobolectricTestRunner::class)
class GraphChartSheetsTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()
    private val s = Shell(compose)

    /** Children [labels] under [parent], made through the view model (setup, not under test). */
    private fun seed(parent: String, vararg labels: String) = labels.map { runBlocking { s.vm.createNodeReturningId(parent, it)!! } }
    private fun described(d: String) = compose.onAllNodesWithContentDescription(d).fetchSemanticsNodes().isNotEmpty()
    private fun disc(label: String) = compose.onNodeWithContentDescription(label)
    /**
     * Centre of a node's disc, found by its content description.
     */
    private fun at(label: String) = disc(label).fetchSemanticsNode().boundsInRoot.center

    @Test
    fun graphSettlesDragsAddsAndOpens() {
        s.start("graph.example")
        s.openNewPage("G", "Graph")
        seed(s.node("G").id, "N1", "N2", "N3", "N4")
        // Settled: the layout is drawn and every position saved.
        s.until { s.children("G").count { "graphX" in it.metaJson.orEmpty() } == 4 && described("N4") }
        val from = at("N1")
        val saved = s.node("N1").metaJson
        // Six 20 px moves drag N1 120 px down, so a distance over 60 px shows it stayed near where
        // it was dropped.
        disc("N1").performTouchInput { down(center); repeat(6) { moveBy(Offset(0f, 20f)) }; up() }
        // Dropped where the pointer left it (an unpinned node then floats with the layout again).
        assertTrue((at("N1") - from).getDistance() > 60f)
        s.until { s.node("N1").metaJson != saved }

        // A real 500 ms hold on N3 between down and up comes before Add node, and the new node is
        // expected to be saved as pinned.
        disc("N3").performTouchInput { down(center) }
        Thread.sleep(500)
        disc("N3").performTouchInput { up() }
        s.click("Add node")
        s.until { s.children("G").any { it.label == "New node" && "\"graphPinned\":true" in it.metaJson.orEmpty() } }

        disc("N2").performClick()
        // A tap on a disc must open that node in the slideover.
        s.until { s.vm.slideover.value == s.node("N2").id }
    }

    @Test
    fun chartBarsPerChildAndRedrawsOnType() {
        s.start("chart.example")
        s.openNewPage("C", "Chart")
        // Children a to e get the numbers 1 to 5 (i + 1), which the chart's description lists.
        seed(s.node("C").id, "a", "b", "c", "d", "e").forEachIndexed { i, id -> s.vm.setNodeMeta(id, """{"number":${i + 1}}""") }
        s.until { described("Bar chart: a 1, b 2, c 3, d 4, e 5") }
        s.click("Bar")
        s.click("Line")
        s.until { described("Line chart: a 1, b 2, c 3, d 4, e 5") }
    }

    @Test
    fun sheetsComputeFormulasAndRecalcOnEdit() {
        s.start("sheets.example")
        s.openNewPage("S", "Sheets")
        val (a, b) = seed(s.node("S").id, "Cost", "Checks")
        // Cost's cells are 20, 30 and =A1+A2, which gives 50.
        seed(a, "20", "30", "=A1+A2")
        // In Checks, =A1/0 gives #DIV/0!, while =B3 and =B2 refer to each other, so both of them
        // show #CYCLE!.
        seed(b, "=A1/0", "=B3", "=B2")
        s.until { s.shows("50") }
        assertTrue(s.shows("#DIV/0!"))
        assertEquals(2, compose.onAllNodesWithText("#CYCLE!").fetchSemanticsNodes().size)
        // Changing 20 to 25 must bring the sum to 55.
        s.click("20")
        compose.onNode(hasSetTextAction()).performTextReplacement("25")
        s.click("Save")
        s.until { s.shows("55") }
    }
}
