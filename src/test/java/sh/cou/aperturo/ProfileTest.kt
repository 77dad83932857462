/*
 * UI tests for the profile screen and QR pairing, all run through the real MainActivity. signIn
 * walks from the welcome screen to a signed-in state, with either a key identity or a password.
 * restart clears the view model store before recreating the activity, so state must come back from
 * storage. The check helpers read drawn styles through the text-layout semantics action, and they
 * read the QR bitmap by reflecting into the image node's modifiers.
 */
package sh.cou.aperturo

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasContentDescription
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
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.google.zxing.client.android.Intents
import androidx.test.espresso.Espresso
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sh.cou.aperturo.design.AppFonts
import sh.cou.aperturo.design.AppTheme

/** Issue 8: the profile (recovery phrase, theme colours, app font) and pairing a device by QR code. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * substring lets callers match part of a node's text, such as an error message.
     */
    private fun shows(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()

    private fun waitFor(text: String, substring: Boolean = false) =
        compose.waitUntil(10_000) { shows(text, substring) }

    /** Welcome → add [host] → pick it → sign in with a key as [name], or with a password when one is given. */
    private fun signIn(host: String, name: String, password: String? = null) {
        compose.onNodeWithText("Get started").performScrollTo().performClick()
        compose.onNodeWithText("Server address").performTextInput("https://$host")
        compose.onNodeWithText("Add server").performClick()
        waitFor(host)
        compose.onNodeWithText(host).performClick()
        // Without a password the key path is taken, and the name is entered as a display name.
        if (password == null) {
            compose.onNodeWithText("Display name").performScrollTo().performTextInput(name)
            compose.onNodeWithText("Sign in with key").performScrollTo().performClick()
        } else {
            compose.onNodeWithText("Username").performTextInput(name)
            compose.onNodeWithText("Password").performScrollTo().performTextInput(password)
            compose.onNodeWithText("Sign in").performScrollTo().performClick()
        }
        // This text is shown once the session is signed in with no space open.
        waitFor("Open a space from the menu")
    }

    private fun drawer(entry: String) {
        compose.onNodeWithContentDescription("Open drawer").performClick()
        compose.onNodeWithText(entry).performClick()
    }

    private fun openProfile() {
        drawer("Profile")
        // Waits for the "Colours" heading, which only the profile shows.
        waitFor("Colours")
    }

    /** A new process: the view model and its session go, the stored prefs, token and keystore stay. */
    private fun restart() {
        // Without this, recreate would hand the new activity the retained view model and skip
        // loading from storage.
        compose.activity.viewModelStore.clear()
        compose.activityRule.scenario.recreate()
        waitFor("Open a space from the menu")
    }

    /** The style [text] is drawn with. */
    private fun style(text: String): TextStyle {
        val layouts = mutableListOf<TextLayoutResult>()
        // The unmerged tree reaches the Text node itself. The action then fills layouts with that
        // node's layout result, and first fails if none was given.
        compose.onNodeWithText(text, useUnmergedTree = true)
            .performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        return layouts.first().layoutInput.style
    }

    /** The bitmap an Image node draws (the painter of its paint modifier). */
    private fun shownBitmap(description: String): Bitmap {
        // Takes the first modifier that has a getPainter method returning a BitmapPainter.
        // firstNotNullOf throws when no modifier qualifies.
        val painter = compose.onNodeWithContentDescription(description).fetchSemanticsNode().layoutInfo.getModifierInfo()
            .firstNotNullOf { m -> m.modifier.javaClass.methods.firstOrNull { it.name == "getPainter" }?.apply { isAccessible = true }?.invoke(m.modifier) as? BitmapPainter }
        // BitmapPainter keeps its ImageBitmap in a private image field, read here by reflection.
        val image = BitmapPainter::class.java.getDeclaredField("image").apply { isAccessible = true }.get(painter)
        return (image as ImageBitmap).asAndroidBitmap()
    }

    /**
     * Phrase words are the nodes whose text contains ". ", such as "1. ". Each node's text parts
     * are joined into one string.
     */
    private fun phrase() = compose.onAllNodesWithText(". ", substring = true).fetchSemanticsNodes()
        .map { it.config[SemanticsProperties.Text].joinToString() }

    @Test
    fun pickedColoursThemeTheAppAndSurviveARestart() {
        signIn("theme.example", "ada", "pw")
        openProfile()
        // A password sign-in has no recovery phrase to show.
        check(!shows("Recovery phrase")) { "a password identity showed a recovery phrase" }
        val picked = AppTheme("red", "slate") // first of IdentityPalette.primaries / neutrals
        // Makes sure the default accent differs, so the wait below proves the pick took effect.
        check(style("Pair a device").color != picked.accent)
        // Index 0 is the first swatch in each tagged row, matching the theme built above.
        compose.onNodeWithTag("primaries").onChildAt(0).performScrollTo().performClick()
        compose.onNodeWithTag("neutrals").onChildAt(0).performScrollTo().performClick()
        // Uses waitUntil's default timeout, shorter than the ten seconds used elsewhere.
        compose.waitUntil { style("Pair a device").color == picked.accent }
        check(style("Colours").color == picked.textPrimary)
        restart()
        openProfile()
        // After restart the same colours must come back from stored preferences.
        check(style("Pair a device").color == picked.accent && style("Colours").color == picked.textPrimary)
    }

    @Test
    fun anotherFontSetsTheAppText() {
        signIn("font.example", "bo", "pw")
        openProfile()
        compose.onNodeWithText("Inter").performScrollTo().performClick()
        compose.waitUntil { style("Colours").fontFamily == AppFonts.INTER.family }
    }

    @Test
    fun keyIdentityShowsTheSameRecoveryPhraseAfterARestart() {
        signIn("phrase.example", "cy")
        openProfile()
        waitFor("Recovery phrase")
        val words = phrase()
        // Twelve entries, numbered from "1. ". The list itself is printed when the check fails.
        check(words.size == 12 && words.first().startsWith("1. ")) { words }
        restart()
        openProfile()
        waitFor("Recovery phrase")
        // The phrase must match word for word, so it comes from the stored key, not a new one.
        check(phrase() == words) { "${phrase()} != $words" }
    }

    @Test
    fun aPairingCodeScannedOnTheConnectScreenSignsIn() {
        signIn("pair.example", "di")
        openProfile()
        compose.onNodeWithText("Pair a device").performScrollTo().performClick()
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasContentDescription("Pairing QR code")).fetchSemanticsNodes().isNotEmpty()
        }
        // The other device's camera: read the code the screen draws.
        val img = shownBitmap("Pairing QR code")
        // getPixels fills px row by row with ARGB values, using the image width as the stride.
        val px = IntArray(img.width * img.height).also { img.getPixels(it, 0, img.width, 0, 0, img.width, img.height) }
        // zxing decodes the bitmap; decode throws if no QR code is found.
        val code = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(img.width, img.height, px)))).text
        compose.onNodeWithText("Close").performClick()
        // Two steps close the pairing dialog and then the sheet behind it, so the drawer can be
        // reached.
        Espresso.pressBack() // leaves the sheet
        drawer("Log out")
        waitFor("Sign in with QR")
        // The scanner is the host's activity: it hands back what it read, as zxing's CaptureActivity does.
        fun scan(contents: String) {
            compose.onNodeWithText("Sign in with QR").performScrollTo().performClick()
            val shadow = shadowOf(compose.activity)
            val started = shadow.nextStartedActivityForResult
            // Answers the start-for-result that the button launched, returning the scanned text
            // under Intents.Scan.RESULT.
            shadow.receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, contents))
        }
        // Keeps the code before the first '|' and swaps the rest for a bogus token, so sign-in
        // must fail with an error.
        scan(code.substringBefore('|') + "|not-a-token")
        waitFor("unknown or expired", substring = true)
        scan(code)
        waitFor("Open a space from the menu")
        openProfile()
        // The profile shows the display name given when the other device signed in.
        compose.onNodeWithText("di").assertExists()
    }
}
