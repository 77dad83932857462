/*
 * Walks a gallery page and a timeline page from sign-in, acting through the Compose tree and
 * reading results back through Shell's view-model helpers. The gallery test's steps share one page
 * and must run in order: tiles are added, one is renamed, rated and given a cover, then one is
 * dragged and one deleted. Each step's tile indices therefore depend on the steps before it. The
 * timeline test seeds dated children through the view model, then checks bar placement against the
 * date axis and a move into an epic.
 */
package sh.cou.aperturo

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Issue 12: the gallery and timeline page views, from the app's start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h640dp") // room for two rows of tiles and the add button
class GalleryTimelineTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()
    private val s = Shell(compose)

    /**
     * The i-th node showing "New tile", so indices shift once a tile is renamed. After the rename
     * to Sun, tile(0) and tile(1) are the two tiles still unnamed.
     */
    private fun tile(i: Int) = compose.onAllNodesWithText("New tile")[i]

    @Test
    fun galleryTilesRatedCoveredDraggedRenamedDeleted() {
        s.start("gallery.example")
        s.openNewPage("Art", "Gallery")
        // Each click is awaited before the next, so the child count climbs 1, 2, 3.
        repeat(3) { n -> s.click("Add tile"); s.until { s.children("Art").size == n + 1 } }
        tile(0).performClick()
        s.click("Rename")
        compose.onNode(hasSetTextAction() and hasText("New tile")).performTextReplacement("Sun")
        s.click("Rename")
        s.until { s.shows("Sun") }
        // Three stars: the rating entry's stars are the clickable nodes inside a clickable one.
        s.click("Sun")
        // Index 2 is the third star, hence rating 3 below.
        compose.onAllNodes(hasClickAction() and hasAnyAncestor(hasClickAction()) and hasAnyAncestor(isPopup()))[2].performClick()
        s.until { "\"rating\":3" in (s.node("Sun").metaJson ?: "") }
        // Set cover: the picker answers with a PNG.
        Robolectric.setupContentProvider(DocPageTest.PngProvider::class.java, "png.test")
        val uri = Uri.parse("content://png.test/sun.png")
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        shadowOf(compose.activity.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(png) }
        s.click("Sun")
        s.click("Set cover")
        val activity = shadowOf(compose.activity)
        // Answers the picker started by Set cover with RESULT_OK and the PNG's URI.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        s.until { compose.onAllNodesWithContentDescription("Cover").fetchSemanticsNodes().isNotEmpty() }
        // The last tile, long-pressed and dragged onto the first, goes first.
        val last = s.children("Art")[2].id
        // Vector from the second unnamed tile, which is the last one, to Sun.
        val by = compose.onNodeWithText("Sun").fetchSemanticsNode().boundsInRoot.center - tile(1).fetchSemanticsNode().boundsInRoot.center
        // Held 1000 ms so the press starts a drag, then moved halfway and the rest of the way
        // before release.
        tile(1).performTouchInput { down(center); advanceEventTime(1000); moveTo(center + by / 2f); moveTo(center + by); up() }
        s.until { s.children("Art").first().id == last }
        // tile(0) is now the moved tile, so deleting it leaves Sun followed by the other unnamed
        // tile.
        tile(0).performClick()
        s.click("Delete")
        s.until { s.children("Art").map { it.label } == listOf("Sun", "New tile") }
    }

    @Test
    fun timelineEpicsMilestoneBarsAndMove() {
        s.start("timeline.example")
        s.openNewPage("Plan", "Timeline")
        // Setup: an epic with two items over the next two weeks.
        val d = LocalDate.now()
        val (design, build) = runBlocking {
            // Creates Alpha under Plan, then Design and Build under Alpha; the !! fails the test
            // if a creation returns no id.
            val alpha = s.vm.createNodeReturningId(s.node("Plan").id, "Alpha")!!
            listOf("Design", "Build").map { s.vm.createNodeReturningId(alpha, it)!! }
        }
        s.vm.setNodeMeta(design, """{"dateStart":"$d","dateEnd":"${d.plusDays(7)}"}""")
        s.vm.setNodeMeta(build, """{"dateStart":"${d.plusDays(7)}","dateEnd":"${d.plusDays(14)}"}""")
        s.clickDesc("Add to timeline")
        s.click("Epic")
        s.until { s.shows("New epic") }
        s.clickDesc("Add to timeline")
        s.click("Milestone")
        // Children in creation order: the seeded Alpha, then the epic and the milestone added from
        // the menu.
        s.until { s.children("Plan").map { it.label } == listOf("Alpha", "New epic", "New milestone") }
        // The bars start at their first day on the axis: Design on the first tick, Build after it.
        fun left(text: String) = compose.onNodeWithText(text, useUnmergedTree = true).fetchSemanticsNode().boundsInRoot.left
        // Axis label for today, formatted with the default locale's month abbreviation.
        val tick = d.format(DateTimeFormatter.ofPattern("MMM d"))
        s.until { s.shows(tick) && left("Build") > left("Design") }
        // Design starts today, so its bar's left edge must line up with today's tick.
        check(left("Design") == left(tick))
        s.click("Build")
        // Moving Build into New epic makes it that epic's only child.
        s.click("Move → New epic")
        s.until { s.children("New epic").map { it.label } == listOf("Build") }
    }
}
