/*
 * UI tests for shell tasks: search, document info, error display, auto-resync, colour reset, and
 * the restart of a device signed in by pairing. Most tests start with Shell.start, then set up
 * state through the view model or a second AperturaSession run in runBlocking, and finally check
 * the screen. inPanel scopes text lookups to dialogs, so results are not confused with drawer rows
 * or page content.
 */
package sh.cou.aperturo

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onChildAt
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import androidx.compose.ui.text.TextLayoutResult
import java.nio.file.Files
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import sh.cou.aperturo.app.updateSpaceSync
import sh.cou.aperturo.editor.EditOp
import uniffi.apertura_ffi.AperturaSession
import uniffi.apertura_ffi.ConnectRequest
import uniffi.apertura_ffi.ConnectionDto
import uniffi.apertura_ffi.SpaceSyncDto

/** Issue 15: the shell's search, document info, errors, auto-resync, colour reset, and a paired device's restart. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h640dp")
class ShellJobsTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()
    private val s = Shell(compose)

    /**
     * Matches text only inside a dialog, so a page's drawer row or header cannot satisfy the
     * lookup.
     */
    private fun inPanel(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog()))
    private fun showsPart(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /** A tap on the scrim beside the drawer. */
    private fun closeDrawer() = compose.onNodeWithContentDescription("Close navigation menu").performTouchInput { click(Offset(right - 4f, centerY)) }

    /** A new top-level doc [label], opened. */
    private fun page(label: String) {
        // Creating a top-level "doc" page also opens it, so the wait needs both the node and the
        // open document.
        s.vm.createTopLevel(label, "doc")
        s.until { s.vm.tree.value.any { it.label == label } && s.vm.openDocId.value == s.node(label).id }
    }

    @Test
    fun searchListsTheHitsAndOpensThePickedOne() {
        s.start("search.example")
        listOf("Plan", "Planets", "Notes").forEach { page(it) }
        // Types into Notes, the last page created and so the open one.
        s.vm.submitEditOp(EditOp.TextInput(listOf(1), 0, 0, "Draft a plan"))
        s.until { s.vm.openDocEditorJson.value?.contains("Draft a plan") == true }
        // The drawer is closed first so the Search button can be reached.
        closeDrawer()
        s.clickDesc("Search")
        compose.onNodeWithText("Search pages").performTextInput("plan")
        s.until { showsPart("Draft a plan") }
        // Plan and Planets match by title and Notes by its body, so the match is case-insensitive.
        listOf("Plan", "Planets", "Notes").forEach { inPanel(it).assertExists() }
        inPanel("Planets").performClick()
        s.until { s.vm.openDocId.value == s.node("Planets").id }
    }

    @Test
    fun documentInfoListsTypeUpdateChildrenAndLinksAndALinkOpensItsPage() {
        s.start("info.example")
        listOf("Alpha", "Beta", "Plan").forEach { page(it) }
        // Step becomes Plan's only child, which "Pages inside: 1" counts below.
        s.vm.createChildInline(s.node("Plan").id, "Step")
        // Links after the title "Plan": the paragraph's text starts at 7.
        listOf("Alpha", "Beta").forEach { s.vm.submitEditOp(EditOp.Command("insertDocLink", s.node(it).id, 7, 7)) }
        // childCount is unsigned, hence 1u. The editor JSON must hold both linked ids before the
        // info panel is opened.
        s.until { s.node("Plan").childCount == 1u && s.vm.openDocEditorJson.value.orEmpty().let { s.node("Alpha").id in it && s.node("Beta").id in it } }
        closeDrawer()
        s.clickDesc("Document info")
        // Formats updatedAt with the pattern and system zone that the panel is expected to use.
        val updated = DateTimeFormatter.ofPattern("MMM d, HH:mm").withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(s.node("Plan").updatedAt!!))
        listOf("Type: Document", "Updated: $updated", "Pages inside: 1", "Alpha", "Beta").forEach { inPanel(it).assertExists() }
        inPanel("Beta").performClick()
        s.until { s.vm.openDocId.value == s.node("Beta").id }
    }

    @Test
    fun renamingAPageAnotherSessionDeletedShowsTheError() {
        s.start("rename.example")
        page("Plan")
        val id = s.node("Plan").id
        s.clickDesc("Open drawer")
        s.clickDesc("Actions for Plan")
        s.click("Rename")
        // Bob, on another device, deletes the page while the rename dialog is open.
        runBlocking {
            val bob = AperturaSession()
            bob.connect(ConnectRequest("https://rename.example", "bob", "pw"))
            // single() requires exactly one space, the "Team" created by Shell.start.
            bob.openSpace(bob.refreshSpaces().single().id)
            bob.deleteNodeInSpace(id)
            bob.close()
        }
        compose.onNodeWithText("Name").performTextReplacement("Roadmap")
        s.click("Rename")
        // The rename fails against the deleted page, and an error containing "Rename:" is shown.
        s.until { showsPart("Rename:") }
        s.click("OK")
        // Dismissing the error hides it and clears spacesError.
        s.until { !showsPart("Rename:") && s.vm.spacesError.value == null }
    }

    @Test
    fun autoResyncOffLeavesTheSyncErrorAfterAReconnect() {
        s.start("resync.example")
        val cm = compose.activity.application.getSystemService(ConnectivityManager::class.java)!!
        val net = cm.activeNetwork!!
        // Gives the active network the INTERNET capability, so the app treats it as connected.
        val caps = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        shadowOf(cm).setNetworkCapabilities(net, caps)
        /** The space's link fails, then connectivity drops and comes back; true when the failure is still shown. */
        fun reconnectKeepsTheError(): Boolean {
            // Puts the open space into a sync error, which the drawer shows as "link lost".
            updateSpaceSync(s.vm, SpaceSyncDto.Error("link lost"))
            shadowOf(cm).setDefaultNetworkActive(false)
            // Both lost and available events go to every callback registered with the shadow
            // manager, simulating a reconnect.
            shadowOf(cm).networkCallbacks.forEach { it.onLost(net) }
            shadowOf(cm).setDefaultNetworkActive(true)
            shadowOf(cm).networkCallbacks.forEach { it.onAvailable(net) }
            compose.waitForIdle()
            return s.shows("link lost")
        }
        s.clickDesc("Open drawer")
        // With auto-resync on, the reconnect resyncs and clears the error.
        check(!reconnectKeepsTheError()) { "auto-resync on did not resync" }
        s.clickDesc("Auto-resync")
        // After the toggle, the same reconnect leaves the error in place.
        check(reconnectKeepsTheError()) { "auto-resync off still resynced" }
    }

    @Test
    fun resetBringsBackTheIdentityColours() {
        s.start("colours.example", "ada")
        s.clickDesc("Open drawer")
        s.click("Profile")
        s.until { s.shows("Colours") }
        // Reads the drawn colour of "Pair a device" through its text layout, with the unmerged
        // tree reaching the Text node itself.
        fun accent(): Color = mutableListOf<TextLayoutResult>().also { l ->
            compose.onNodeWithText("Pair a device", useUnmergedTree = true).performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(l) }
        }.first().layoutInput.style.color
        // The colour before any pick, which the identity gives. Reset must bring it back.
        val own = accent()
        compose.onNodeWithTag("primaries").onChildAt(0).performScrollTo().performClick()
        s.until { accent() != own }
        s.click("Reset")
        s.until { accent() == own }
    }

    @Test
    fun aPairedDeviceRestartedKeepsItsPublicKey() {
        // The other device: a key identity that shows a pairing code.
        val code = runBlocking {
            val other = AperturaSession()
            // The other session signs in with a key stored in a fresh temp directory. The code
            // joins the server address and the device token with '|'.
            other.connectWithCrypto("https://paired.example", Files.createTempDirectory("other").toString(), "di")
            "https://paired.example|" + other.createDeviceSession("phone").sessionToken
        }
        compose.onNodeWithText("Get started").performScrollTo().performClick()
        compose.onNodeWithText("Server address").performTextInput("https://paired.example")
        s.click("Add server")
        s.until { s.shows("paired.example") }
        s.click("paired.example")
        // Signs in with the code directly through the view model, which reports success as a
        // Boolean.
        check(runBlocking { s.vm.signInWithPairing(code) })
        s.until { s.shows("Open a space from the menu") }
        val key = (s.vm.connection.value as ConnectionDto.Connected).info.publicKey
        check(key != null)
        // A new process: the view model and its session go, the stored token stays.
        compose.activity.viewModelStore.clear()
        compose.activityRule.scenario.recreate()
        s.until { s.vm.connection.value is ConnectionDto.Connected }
        check((s.vm.connection.value as ConnectionDto.Connected).info.publicKey == key)
    }
}
