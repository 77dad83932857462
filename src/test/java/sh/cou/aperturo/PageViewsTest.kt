/*
 * UI tests for the table, outline and kanban views and for a Calendar page. Shell s signs in and
 * makes a typed page from the drawer. The tests mix direct view-model calls (createChildInline,
 * setNodeMeta, submitEditOp, openDoc) with taps and gestures on the rendered view. Results are
 * checked in the view model's tree and in each node's metadata JSON, read through meta.
 */
package sh.cou.aperturo

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonObject
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sh.cou.aperturo.editor.EditOp
import sh.cou.aperturo.editor.PMEditText

/** Issue 11: the table, outline and kanban page views; a Calendar page opens as its document. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h640dp")
class PageViewsTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()
    /**
     * Bound to the same rule, so its view model and queries follow the rule's current activity.
     */
    private val s = Shell(compose)

    private fun menu(desc: String, item: String) { s.clickDesc(desc); s.click(item) }
    /**
     * A node without metaJson reads as an empty object, so an absent key gives null instead of a
     * parse failure.
     */
    private fun meta(label: String) = Json.parseToJsonElement(s.node(label).metaJson ?: "{}").jsonObject
    /**
     * Opens through the view model and waits until that node is the open document.
     */
    private fun open(label: String) { s.vm.openDoc(s.node(label).id); s.until { s.vm.openDocId.value == s.node(label).id } }

    @Test
    fun tableShowsTypedCellsWritesThemAndItsRowMenuWorks() {
        s.start("table.example")
        s.openNewPage("Plan", "Table")
        val plan = s.node("Plan").id
        // Each child is awaited before the next is created. With the "Add row" child, that makes
        // three rows.
        listOf("A", "B").forEach { s.vm.createChildInline(plan, it); s.until { s.vm.tree.value.any { n -> n.label == it } } }
        s.click("Add row")
        s.until { s.children("Plan").size == 3 }
        s.vm.setNodeMeta(s.node("A").id, """{"number":3,"priority":3}""")
        s.vm.setNodeMeta(s.node("B").id, """{"dateStart":"2025-03-01","tags":["x","y"]}""")
        // A has body text to export.
        open("A")
        // Writes into A's document, which open just made current, so Export has body text to send.
        s.vm.submitEditOp(EditOp.TextInput(listOf(1), 0, 0, "Row text"))
        open("Plan")
        // The waits expect formatted cells: priority shown as "High", the start date in a short
        // month form, tags joined with ", ", and the dateStart key as a "Date Start" column
        // header.
        s.until { s.shows("High") && s.shows("Mar 1, 2025") && s.shows("x, y") && s.shows("Date Start") }
        s.click("3")
        // Tapping the cell swaps in an editable field holding its text. The IME action on the next
        // line commits the edit.
        compose.onNode(hasSetTextAction() and hasText("3")).performTextReplacement("5")
        compose.onNode(hasSetTextAction() and hasText("5")).performImeAction()
        // Read back as a double so the check passes whether the number is stored as 5 or 5.0.
        s.until { meta("A")["number"].toString().toDouble() == 5.0 }
        // Text that is no number keeps the stored number (B's write lands after it); an emptied cell clears it.
        s.click("5")
        compose.onNode(hasSetTextAction() and hasText("5")).performTextReplacement("5,5")
        compose.onNode(hasSetTextAction() and hasText("5,5")).performImeAction()
        s.vm.setNodeMeta(s.node("B").id, """{"number":1}""")
        s.until { meta("B")["number"] != null }
        check(meta("A")["number"].toString().toDouble() == 5.0) { "a comma decimal overwrote the number" }
        s.click("5")
        compose.onNode(hasSetTextAction() and hasText("5")).performTextReplacement("")
        // The field is found by focus, since an empty field has no text to match.
        compose.onNode(isFocused() and hasSetTextAction()).performImeAction()
        // Clearing passes when the key is gone or holds JSON null.
        s.until { meta("A")["number"].let { it == null || it is JsonNull } }

        menu("Row actions for B", "Rename")
        compose.onNode(hasSetTextAction() and hasText("B")).performTextReplacement("Bee")
        s.click("Rename")
        s.until { s.vm.tree.value.any { it.label == "Bee" } }
        menu("Row actions for A", "Export")
        var sent: Intent? = null
        // Polls until an activity start is recorded and keeps that intent.
        s.until { shadowOf(compose.activity.application).nextStartedActivity?.also { sent = it } != null }
        // The started intent wraps the share intent in EXTRA_INTENT, as a chooser does. Its
        // EXTRA_TEXT must equal A's body text.
        check(sent!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT) == "Row text")
        check(s.vm.openDocId.value == plan) { "export left the table" }
        menu("Row actions for Bee", "Delete")
        s.until { s.vm.tree.value.none { it.label == "Bee" } }
        menu("Row actions for A", "Open")
        s.until { s.vm.openDocId.value == s.node("A").id }
    }

    /** Types [text] into the focused inline editor and commits it. */
    private fun typeInline(text: String) {
        // Waits for a focused text field, which the add actions leave behind.
        s.until { compose.onAllNodes(isFocused() and hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(isFocused() and hasSetTextAction()).performTextInput(text)
        compose.onNode(isFocused() and hasSetTextAction()).performImeAction()
        // Done once a node with the typed label appears in the tree.
        s.until { s.vm.tree.value.any { it.label == text } }
    }

    @Test
    fun outlineAddsAChildEditsItInlineAndIndentsAndOutdentsIt() {
        s.start("outline.example")
        s.openNewPage("Notes", "Outline")
        s.click("Add item")
        typeInline("One")
        menu("Item actions for One", "Add child")
        typeInline("Two")
        check(s.node("Two").parentId == s.node("One").id)
        menu("Item actions for Two", "Outdent")
        // Outdenting lifts Two to Notes' level and places it after One.
        s.until { s.node("Two").parentId == s.node("Notes").id && s.node("Two").order > s.node("One").order }
        menu("Item actions for Two", "Indent")
        s.until { s.node("Two").parentId == s.node("One").id }
    }

    @Test
    fun kanbanShowsColumnsAndCardsAndADraggedCardMovesColumn() {
        s.start("board.example")
        s.openNewPage("Board", "Kanban")
        s.vm.setNodeMeta(s.node("Board").id, """{"kanbanColumnWidth":"narrow"}""")
        // Each child of the board is a column. Waiting on the screen means both columns render
        // before a card is added.
        listOf("Todo", "Done").forEach { s.vm.createChildInline(s.node("Board").id, it); s.until { s.shows(it) } }
        s.vm.createChildInline(s.node("Todo").id, "Task")
        // Index 1 is the second "Add card", under Done. Its new card is labelled "New card".
        compose.onAllNodesWithText("Add card")[1].performClick()
        s.until { s.shows("Task") && s.children("Done").size == 1 && s.shows("New card") }
        val from = compose.onNodeWithText("Task").fetchSemanticsNode().boundsInRoot
        val to = compose.onNodeWithText("Done").fetchSemanticsNode().boundsInRoot
        compose.onNodeWithText("Task").performTouchInput {
            down(center)
            advanceEventTime(1000)
            // The first 20 px move after the long press starts the drag. The second move crosses
            // to Done's centre, in the card's own coordinates.
            moveTo(Offset(center.x + 20f, center.y))
            moveTo(Offset(to.center.x - from.left, center.y))
            up()
        }
        s.until { s.node("Task").parentId == s.node("Done").id }
    }

    /**
     * Depth-first search of the view hierarchy. It returns the first PMEditText found, or null
     * when none exists.
     */
    private fun editor(v: View): PMEditText? = v as? PMEditText
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { editor(g.getChildAt(it)) } }

    @Test
    fun aCalendarPageOpensAsItsDocumentWithNoModeToggle() {
        s.start("calendar.example")
        s.openNewPage("Dates", "Calendar")
        // The Calendar page is shown through an editor view, the document form.
        s.until { editor(compose.activity.window.decorView) != null }
        // The top bar shows the space's name where a page with a renderer has the mode toggle.
        check(compose.onAllNodesWithText("Team").fetchSemanticsNodes().any { !it.boundsInRoot.isEmpty }) { "the mode toggle shows" }
    }
}
