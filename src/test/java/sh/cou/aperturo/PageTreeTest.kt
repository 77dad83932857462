/*
 * Robolectric UI tests that drive the drawer's page tree through the real MainActivity, then check
 * both the on-screen semantics tree and the AppViewModel's tree state. Each test first runs
 * startWithSpace, which uses Shell to sign in and create a space, opens the drawer and adds
 * top-level pages through createPage. Rows and nodes are found by label, so each label must be
 * unique within a test. All waits poll for up to ten seconds.
 */
package sh.cou.aperturo

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import sh.cou.aperturo.app.AppViewModel

/** Issue 5: the page tree's jobs in the drawer, from the app's start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h640dp") // room for the drawer's entries and the rows above them
class PageTreeTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Looked up on each access instead of being stored, so it always resolves against the rule's
     * current activity, including after scenario.recreate.
     */
    private val vm get() = ViewModelProvider(compose.activity)[AppViewModel::class.java]

    /**
     * Exact-text match over the merged tree. True as soon as any node carries the text, wherever
     * it is on screen.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = compose.waitUntil(10_000) { shows(text) }
    private fun hasDesc(d: String) = compose.onAllNodesWithContentDescription(d).fetchSemanticsNodes().isNotEmpty()
    private fun waitForDesc(d: String) = compose.waitUntil(10_000) { hasDesc(d) }

    /** The drawer row of [label] (not the open page's header). */
    private fun row(label: String) = compose.onNode(hasText(label) and hasAnyChild(hasContentDescription("Actions for $label")))

    /**
     * first throws when no node has the label. With duplicate labels, the earliest in the tree
     * list wins.
     */
    private fun node(label: String) = vm.tree.value.first { it.label == label }

    /**
     * Scrolls the actions button into view first, since the drawer can list more rows than fit on
     * screen. It then picks the menu entry by its exact text.
     */
    private fun menu(label: String, action: String) {
        compose.onNodeWithContentDescription("Actions for $label").performScrollTo().performClick()
        compose.onNodeWithText(action).performClick()
    }

    /**
     * A null fromMenuOf makes a top-level page through the "New page" button. Otherwise the page
     * is made a child through that row's "New page inside" entry.
     */
    private fun createPage(label: String, fromMenuOf: String? = null) {
        if (fromMenuOf == null) compose.onNodeWithContentDescription("New page").performScrollTo().performClick()
        else menu(fromMenuOf, "New page inside")
        compose.onNodeWithText("Name").performTextInput(label)
        compose.onNodeWithText("Create").performClick()
        // The wait is on the view model's tree, so the page counts as made once its node exists,
        // whatever the screen shows by then.
        compose.waitUntil(10_000) { vm.tree.value.any { it.label == label } }
        // Reopens the drawer so the next call can reach the rows and the "New page" button.
        compose.onNodeWithContentDescription("Open drawer").performClick()
        compose.waitForIdle()
    }

    /** Welcome → server → sign in → a new space with [pages], drawer open. */
    private fun startWithSpace(host: String, vararg pages: String) {
        // Shell.start signs in with a password and creates the space "Team". The drawer is opened
        // here before any page is added.
        Shell(compose).start(host)
        compose.onNodeWithContentDescription("Open drawer").performClick()
        pages.forEach { createPage(it) }
    }

    @Test
    fun newChildShowsUnderItsExpandedParentAndTheExpansionSurvivesARestart() {
        startWithSpace("child.example", "Plan")
        createPage("Step", fromMenuOf = "Plan")
        // Checks the stored parent link directly, independent of whether the child row is visible
        // yet.
        check(node("Step").parentId == node("Plan").id) { "the child is not under its parent" }
        compose.onNodeWithContentDescription("Expand Plan").performScrollTo().performClick()
        // performScrollTo fails when no such node exists, so this proves the child row shows once
        // its parent is expanded.
        row("Step").performScrollTo()
        check(node("Plan").id in vm.prefs.loadExpandedIds()) { "the expanded set was not saved" }
        // Recreates the activity. The drawer then starts closed, hence the click that follows.
        compose.activityRule.scenario.recreate()
        compose.onNodeWithContentDescription("Open drawer").performClick()
        // "Collapse Plan" is only offered while Plan is expanded, so finding it after the restart
        // proves the expanded set was restored.
        compose.onNodeWithContentDescription("Collapse Plan").performScrollTo().performClick()
        // Done once no drawer row for Step remains (a row is the text node that has an actions
        // child).
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Step") and hasAnyChild(hasContentDescription("Actions for Step"))).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun changeTypeAndDuplicateFromTheRowMenu() {
        startWithSpace("type.example", "Board")
        menu("Board", "Change type")
        compose.onNodeWithText("Kanban").performScrollTo().performClick()
        compose.onNodeWithText("Change").performClick()
        // The dialog shows "Kanban", but the node stores the type as "kanban".
        compose.waitUntil(10_000) { node("Board").pageType == "kanban" }
        menu("Board", "Duplicate")
        // The duplicate gets the source label plus " (copy)". Waiting on its actions button means
        // its drawer row exists.
        waitForDesc("Actions for Board (copy)")
        check(node("Board (copy)").pageType == "kanban") { "the copy lost the type" }
    }

    @Test
    fun longPressDragMovesARowBeforeAnotherAndIntoIt() {
        startWithSpace("drag.example", "A", "B", "C")
        // y is measured from the dragged row's top to a point at fraction at of the target's
        // height, in the row's own coordinates. Example: from.top 300, to.top 100, height 48, at
        // 0.1 gives y = 100 + 4.8 - 300 = -195.2, so the pointer ends 4.8 px into the target's
        // top.
        fun drag(label: String, onto: String, at: Float) {
            val from = row(label).fetchSemanticsNode().boundsInRoot
            val to = row(onto).fetchSemanticsNode().boundsInRoot
            val y = to.top + to.height * at - from.top
            row(label).performTouchInput {
                down(center)
                // Holding the pointer for 1000 ms before moving turns the touch into a long press,
                // which starts the drag.
                advanceEventTime(1000)
                // Moves halfway first, so the pointer travels in two steps instead of jumping
                // straight to the drop point.
                moveTo(Offset(center.x, (center.y + y) / 2))
                moveTo(Offset(center.x, y))
                up()
            }
            compose.waitForIdle()
        }
        // A point near the target's top edge (a tenth of its height) is meant to drop the row
        // before the target.
        drag("C", onto = "A", at = 0.1f)
        // A lower order puts C ahead of A among siblings; the next line checks they share a
        // parent.
        compose.waitUntil(10_000) { node("C").order < node("A").order }
        check(node("C").parentId == node("A").parentId)
        compose.waitForIdle()
        check(row("C").fetchSemanticsNode().boundsInRoot.top < row("A").fetchSemanticsNode().boundsInRoot.top) { "C is not listed above A" }
        // A point at the target's middle is meant to drop B inside A.
        drag("B", onto = "A", at = 0.5f)
        compose.waitUntil(10_000) { node("B").parentId == node("A").id }
        // Dropped inside, the target opens: B shows under A.
        row("B").performScrollTo()
        compose.onNodeWithContentDescription("Collapse A").assertExists()
    }

    @Test
    fun resyncNowKeepsTheSpaceAndItsPages() {
        startWithSpace("resync.example", "Notes")
        // Resync is triggered from the drawer. The row and the view model's space list are then
        // checked for what remains.
        compose.onNodeWithText("Resync now").performClick()
        compose.waitForIdle()
        row("Notes").performScrollTo()
        // The space stays open and keeps the "Team" name that Shell.start gave it.
        check(vm.openSpaceId.value != null && vm.spaces.value.any { it.label == "Team" })
    }

    @Test
    fun slideoversStackAndCloseBackToThePageUnder() {
        // The page made last is the one left open, so slideovers stack on top of Two.
        startWithSpace("slide.example", "Base", "One", "Two")
        // "Two" is open; stack One, then Base above it.
        menu("One", "Open in slideover")
        waitFor("Close slideover")
        compose.onNodeWithContentDescription("Open drawer").performClick()
        menu("Base", "Open in slideover")
        // The view model's open document follows the top slideover.
        compose.waitUntil(10_000) { vm.openDocId.value == node("Base").id }
        compose.onNodeWithText("Close slideover").performClick()
        compose.waitUntil(10_000) { vm.openDocId.value == node("One").id }
        compose.onNodeWithText("Close slideover").performClick()
        // Closing the last slideover returns to Two and removes the close button.
        compose.waitUntil(10_000) { vm.openDocId.value == node("Two").id && !shows("Close slideover") }
    }
}
