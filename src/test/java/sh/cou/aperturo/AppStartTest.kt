/*
 * Robolectric UI tests that drive the real MainActivity through the Compose test rule, going from
 * the welcome screen through adding a server and signing in to the shell. The helpers poll the
 * semantics tree: shows reports whether any node matches, and the waitFor variants retry it for up
 * to ten seconds, so the test fails by timeout if a screen never appears. signIn chains the
 * welcome, server and connect steps, and most tests begin with it. Recreating the activity,
 * sometimes after clearing the view model store, checks what survives a restart.
 */
package sh.cou.aperturo

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.onAllNodesWithContentDescription
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 4: start the app, the welcome, servers, sign-in and the shell frame, on the real MainActivity. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * fetchSemanticsNodes on the all-nodes query returns an empty list when nothing matches, so
     * this yields false instead of failing the way a single-node query would.
     */
    private fun shows(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()

    /**
     * Polls shows until it is true or 10,000 ms pass, for screens that appear only some time after
     * the action that leads to them.
     */
    private fun waitFor(text: String, substring: Boolean = false) =
        compose.waitUntil(10_000) { shows(text, substring) }

    private fun getStarted() {
        // Scrolls first so that the button is on screen before it is clicked.
        compose.onNodeWithText("Get started").performScrollTo().performClick()
    }

    /**
     * Works like waitFor, but matches content descriptions, for icon buttons that show no text.
     */
    private fun waitForDesc(description: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }

    private fun addServer(url: String) {
        compose.onNodeWithText("Server address").performTextInput(url)
        compose.onNodeWithText("Add server").performClick()
    }

    /** Welcome → add [host] → pick it → sign in with a password. */
    private fun signIn(host: String, user: String, password: String) {
        getStarted()
        addServer("https://$host")
        // The server row appears only after the add, and onNodeWithText fails if no node, or more
        // than one, matches, so the test waits before clicking.
        waitFor(host)
        compose.onNodeWithText(host).performClick()
        compose.onNodeWithText("Username").performTextInput(user)
        compose.onNodeWithText("Password").performTextInput(password)
        compose.onNodeWithText("Sign in").performClick()
    }

    @Test
    fun welcomeShowsOnceAndNotAfterGetStarted() {
        compose.onNodeWithText("Welcome to Aperturo").assertIsDisplayed()
        getStarted()
        compose.onNodeWithText("Servers").assertIsDisplayed()
        // A plain recreate keeps the view model, so this checks that the welcome stays dismissed
        // across an activity restart.
        compose.activityRule.scenario.recreate()
        compose.onNodeWithText("Servers").assertIsDisplayed()
        // shows returns false rather than failing when nothing matches, which lets the test check
        // that the text is absent.
        check(!shows("Welcome to Aperturo")) { "the welcome came back" }
    }

    @Test
    fun addServerAndSignInWithPasswordReachesTheShell() {
        signIn("start.example", "ada", "secret")
        waitFor("Open a space from the menu")
        compose.onNodeWithContentDescription("Open drawer").assertIsDisplayed()
        compose.onNodeWithText("Aperturo").assertIsDisplayed()
    }

    @Test
    fun malformedServerUrlTellsWhyItFailed() {
        getStarted()
        // The address has no scheme, so the test expects part of the validation message, matched
        // as a substring.
        addServer("example.org")
        waitFor("not an http:// or https:// URL", substring = true)
        // No "Remove" text means the server list stayed empty, so the bad address was not stored.
        check(!shows("Remove", substring = true)) { "a malformed server was saved" }
    }

    @Test
    fun emptyPasswordComesBackToTheConnectScreenWithTheError() {
        signIn("empty.example", "bob", "")
        waitFor("password is empty")
        // After the error, the connect screen is still up, because its "Sign in" button is shown.
        compose.onNodeWithText("Sign in").assertIsDisplayed()
    }

    @Test
    fun restartWithTheStoredTokenResumesWithoutTheConnectScreen() {
        signIn("resume.example", "cy", "pw")
        waitFor("Open a space from the menu")
        // A new process: the view model (and its session) goes, the stored prefs and token stay.
        compose.activity.viewModelStore.clear()
        compose.activityRule.scenario.recreate()
        // After the view model is gone, the shell comes back without the password form, so the
        // session was rebuilt from stored data.
        waitFor("Open a space from the menu")
        check(!shows("Password")) { "the connect screen was shown" }
    }

    // Issue 5: the tree's actions in the drawer.

    @Test
    fun drawerCreatesASpaceAndAPageOpensItInTheSlideoverRenamesAndDeletesIt() {
        signIn("tree.example", "dee", "pw")
        waitFor("Open a space from the menu")
        compose.onNodeWithContentDescription("Open drawer").performClick()
        compose.onNodeWithContentDescription("New space").performClick()
        compose.onNodeWithText("Name").performTextInput("Team")
        compose.onNodeWithText("Create").performClick()
        // The new space opens at once, so the page prompt appears without tapping the space.
        waitFor("Open a page from the menu")
        compose.onNodeWithContentDescription("New page").performClick()
        compose.onNodeWithText("Name").performTextInput("Plan")
        compose.onNodeWithText("Create").performClick()
        waitForDesc("Actions for Plan")
        compose.onNodeWithContentDescription("Actions for Plan").performClick()
        compose.onNodeWithText("Open in slideover").performClick()
        waitFor("Close slideover")
        compose.onNodeWithText("Close slideover").performClick()
        // Waits until the slideover label is gone, so that the drawer opens on the plain shell.
        compose.waitUntil(10_000) { !shows("Close slideover") }
        compose.onNodeWithContentDescription("Open drawer").performClick()
        compose.onNodeWithContentDescription("Actions for Plan").performClick()
        // The first "Rename" is the menu item that opens the dialog. The second is the dialog's
        // confirm button, and it resolves to one node only if the menu is gone by then.
        compose.onNodeWithText("Rename").performClick()
        compose.onNodeWithText("Name").performTextReplacement("Roadmap")
        compose.onNodeWithText("Rename").performClick()
        waitForDesc("Actions for Roadmap")
        compose.onNodeWithContentDescription("Actions for Roadmap").performClick()
        // As with rename, the first "Delete" opens the confirmation and the second confirms it.
        compose.onNodeWithText("Delete").performClick()
        compose.onNodeWithText("Delete").performClick()
        // The test succeeds only once no node has the old description any more, that is, once the
        // page has left the tree.
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Actions for Roadmap").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun logoutGoesBackToTheConnectScreenAndForgetsTheToken() {
        signIn("logout.example", "eve", "pw")
        waitFor("Open a space from the menu")
        compose.onNodeWithContentDescription("Open drawer").performClick()
        compose.onNodeWithText("Log out").performClick()
        waitFor("Sign in")
        // After logout, a restart without the view model still lands on sign-in, which shows the
        // token was forgotten.
        compose.activity.viewModelStore.clear()
        compose.activityRule.scenario.recreate()
        waitFor("Sign in")
    }
}
