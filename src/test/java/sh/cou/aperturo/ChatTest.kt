/*
 * Robolectric UI tests of chat, direct messages and the inbox, on a fixed 360×800 dp screen. ada
 * works through MainActivity, and bea works through a second AperturaSession called directly under
 * runBlocking, so each check can compare what one user does with what the other sees. A rule chain
 * resets the static factory instance around the Compose rule, so each test starts without an
 * earlier sign-in. tap waits before it clicks, so steps tolerate a UI that updates late.
 */
package sh.cou.aperturo

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import uniffi.apertura_ffi.AperturaSession
import uniffi.apertura_ffi.ConnectRequest

/** Issue 7: chat, direct messages and the inbox, as ada uses them in the app, with bea on a second session. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class ChatTest {
    /**
     * The rule is not annotated itself; it runs inside the RuleChain below, so the reset happens
     * before the activity starts and after it ends.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Each test gets a new Application, but the static AndroidViewModelFactory keeps the first one,
     * so the view model would read an earlier test's stored sign-in: drop it before and after.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        // Clears the private static field by reflection; set(null, null) uses a null receiver
        // because the field is static. If the field is not there, getDeclaredField throws and
        // every test fails.
        private fun forgetApplication() = ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .run { isAccessible = true; set(null, null) }
        override fun before() = forgetApplication()
        override fun after() = forgetApplication()
    }).around(compose)

    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = compose.waitUntil(10_000) { shows(text) }
    private fun tap(text: String) {
        waitFor(text)
        compose.onNodeWithText(text).performClick()
    }

    /** bea on [host], in the space Team with its page Plan; returns her session and the page. */
    private fun bea(host: String) = runBlocking {
        // bea creates Team and its page Plan on the server before ada signs in, so ada finds Team
        // in the drawer. The helper returns the pair of bea's session and the page.
        val s = AperturaSession()
        s.connect(ConnectRequest("https://$host", "bea", "pw"))
        s.openSpace(s.createSpace("Team", null, false).id)
        s to s.createTopLevelInSpace("Plan", "doc")
    }

    /** ada signs in on [host] and opens Team from the drawer (left open). */
    private fun adaOpensTeam(host: String) {
        tap("Get started")
        compose.onNodeWithText("Server address").performTextInput("https://$host")
        compose.onNodeWithText("Add server").performClick()
        tap(host)
        compose.onNodeWithText("Username").performTextInput("ada")
        compose.onNodeWithText("Password").performTextInput("pw")
        compose.onNodeWithText("Sign in").performClick()
        waitFor("Open a space from the menu")
        compose.onNodeWithContentDescription("Open drawer").performClick()
        tap("Team")
    }

    private fun send(text: String) {
        // This finds the one editable field on screen; onNode fails if none, or more than one,
        // matches.
        compose.onNode(hasSetTextAction()).performTextInput(text)
        compose.onNodeWithText("Send").performClick()
        waitFor(text)
    }

    @Test
    fun sendReplyEditAndDeleteOwnMessages() {
        bea("chat.example")
        adaOpensTeam("chat.example")
        tap("Chat")
        send("first")
        // Tapping one's own message brings up its actions, here Reply.
        tap("first")
        tap("Reply")
        send("second")
        // The reply shows its quoted parent with a leading arrow.
        waitFor("↪ first")
        tap("first")
        tap("Edit")
        compose.onNode(hasSetTextAction()).performTextReplacement("first, edited")
        tap("Save")
        waitFor("first, edited")
        tap("second")
        tap("Delete")
        compose.waitUntil(10_000) { !shows("second") }
        // Text matching is exact by default, so "first, edited" does not count as "first"; this
        // checks that the old text is gone and the new text is there.
        check(shows("first, edited") && !shows("first")) { "the edit did not replace the message" }
    }

    @Test
    fun directMessageFromAvatarAndMentionInTheInbox() {
        val (bea, plan) = bea("dm.example")
        adaOpensTeam("dm.example")
        tap("Plan")
        // bea opens the page so that her presence shows in ada's top bar.
        runBlocking { bea.openDoc(plan) }
        tap("B") // bea's avatar in the top bar
        waitFor("bea")
        send("hi @bea")
        val dm = runBlocking { bea.findOrCreateDmChannel("ada") }
        bea.openChannel(dm)
        // bea must see exactly the one message ada sent from the avatar, which shows that both
        // reached the same direct channel.
        check(bea.currentChatMessages().map { it.content } == listOf("hi @bea")) { "bea is not in the same channel" }
        val beaInbox = runBlocking { bea.fetchInbox(null, null, false) }.entries
        // Each inbox entry becomes a (kind, channel) pair. The check expects exactly one mention
        // in the direct channel.
        check(beaInbox.map { it.kind to it.channelDocId } == listOf("mention" to dm)) { "@bea was not a mention: $beaInbox" }
        bea.typingInChannel()
        // bea's typing signal, sent from her session, has to show up in ada's UI.
        waitFor("bea is typing…")
        runBlocking { bea.sendChatMessage("@ada see Plan", listOf("ada"), null) }
        waitFor("@ada see Plan")

        compose.onNodeWithContentDescription("Close chat").performClick()
        compose.onNodeWithContentDescription("Open drawer").performClick()
        tap("Inbox")
        waitFor("bea mentioned you")
        // Before "Mark all read", the mention is shown as unread with a "New" label.
        check(shows("New"))
        tap("Mark all read")
        compose.waitUntil(10_000) { !shows("New") }
        tap("@ada see Plan") // opens the direct channel at the message
        waitFor("hi @bea")
    }
}
