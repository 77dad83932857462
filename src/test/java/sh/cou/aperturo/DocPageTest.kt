/*
 * Drives the doc page end to end under Robolectric. Each test signs in through Shell, opens a
 * fresh page, and feeds keys straight into the PMEditText's input connection or acts through
 * Compose nodes. It then waits until the stored document matches what it expects. Two views of the
 * page are compared: editor.currentDoc() for what the editor holds, and core() for the session's
 * open-doc JSON. Peers are separate AperturaSession objects connected to the same host, and each
 * test closes its peers when it finishes. PngProvider gives image URIs a content authority whose
 * bytes come from Robolectric's resolver shadow, and GalleryTimelineTest reuses it.
 */
package sh.cou.aperturo

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.graphics.Bitmap
import android.net.Uri
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.ImageSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sh.cou.aperturo.editor.LinkChipSpan
import sh.cou.aperturo.editor.PMEditText
import sh.cou.aperturo.editor.PMNode
import sh.cou.aperturo.editor.PMNodeJson
import uniffi.apertura_ffi.AperturaSession
import uniffi.apertura_ffi.ConnectRequest

/** Issue 6: the doc page, driven from the app's start; each edit goes through the core. */
@RunWith(RobolectricTestRunner::class)
class DocPageTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()
    private val s = Shell(compose)

    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * Waits up to 10 000 ms for cond instead of asserting once, so state that settles after the UI
     * action returns can still pass.
     */
    private fun until(cond: () -> Boolean) = compose.waitUntil(10_000, cond)
    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    private fun clickDesc(desc: String) = compose.onNodeWithContentDescription(desc).performClick()

    /**
     * Depth-first walk of the view tree that returns the first PMEditText found, or null when none
     * is attached yet. newPage relies on that null to wait for the editor to appear.
     */
    private fun find(v: View): PMEditText? = v as? PMEditText
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    /**
     * Throws if no editor is in the tree, so call it only once a page is open.
     */
    private val editor get() = find(compose.activity.window.decorView)!!
    /**
     * Drops the documentHeader node, so checks start at the first body block.
     */
    private fun blocks(): List<PMNode> = editor.currentDoc().content.filter { it.type != "documentHeader" }
    /**
     * Types of every inline child of each block (text, mention, docLink and so on), in document
     * order.
     */
    private fun atoms() = blocks().flatMap { it.content }.map { it.type }

    /** Types [text] as a keyboard commits it, at the caret. */
    private fun type(text: String) {
        // commitText with newCursorPosition 1 leaves the caret after the inserted text, so
        // successive calls append. The first test relies on a "\n" sent this way splitting the
        // block.
        compose.runOnUiThread { editor.onCreateInputConnection(EditorInfo()).commitText(text, 1) }
        compose.waitForIdle()
    }

    /** From the app's start: sign in on [host], make a space and open a new page [page]. */
    private fun start(host: String, page: String) {
        s.start(host, "ada")
        newPage(page)
    }

    /** With the drawer open: a new page [name], then opened from the tree. */
    private fun newPage(name: String) {
        clickDesc("New page")
        compose.onNodeWithText("Name").performTextInput(name)
        click("Create")
        compose.waitForIdle()
        openFromTree(name)
        // Done only when the editor view exists and the page name is visible.
        until { find(compose.activity.window.decorView) != null && shows(name) }
    }

    /** With the drawer open: opens the page [name] from the tree, which closes the drawer. */
    private fun openFromTree(name: String) {
        // The tree is the list with a scroll-to-index action; scrolling first makes entries below
        // the fold reachable.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(name))
        // Limiting the match to nodes under that list keeps the click off the page title, which
        // shows the same text.
        compose.onNode(hasText(name) and hasAnyAncestor(hasScrollToIndexAction())).performClick()
    }

    @Test
    fun typedParagraphsAndAHeadingComeBackFromTheCore() {
        start("write.example", "Notes")
        type("Hello")
        type("\n")
        type("World")
        // Puts the caret back at offset 0, so the slash command below applies to the first block,
        // "Hello".
        compose.runOnUiThread { editor.setSelection(0) }
        type("/")
        click("Heading 1")
        until { blocks().firstOrNull()?.type == "heading" }
        // Away to another page and back: the editor takes the page again from the core's copy.
        clickDesc("Open drawer")
        newPage("Other")
        // The new page has no text, which shows the editor has switched away from Notes.
        until { blocks().all { it.content.isEmpty() } }
        clickDesc("Open drawer")
        openFromTree("Notes")
        // The heading must read exactly "Hello", so the "/" that opened the command menu must not
        // remain in the text.
        until { blocks().map { it.type to it.content.joinToString("") { n -> n.text ?: "" } } == listOf("heading" to "Hello", "paragraph" to "World") }
    }

    /** Types [text] one key at a time, letting the app settle after each. */
    private fun keys(text: String) = text.forEach { type(it.toString()) }
    /**
     * The core's copy of the open page; the !! fails the test when no doc is open.
     */
    private fun core() = PMNodeJson.decodeForEditing(runBlocking { s.vm.session.currentOpenDocEditorJson()!! })
    /** Each block's type and its leaves (text, or an atom's type), joined by "|". */
    private fun texts(d: PMNode) = d.content.filter { it.type != "documentHeader" }.map { b ->
        b.type to generateSequence(listOf(b)) { l -> l.flatMap { it.content }.ifEmpty { null } }.last().joinToString("|") { it.text ?: "<${it.type}>" }
    }

    /** Bob (or [name]), on another device, signs in on [host] and opens the page [page]. */
    private fun peer(host: String, page: String, name: String = "bob") = AperturaSession().also { bob ->
        runBlocking {
            // The single() calls fail unless the host offers exactly one space and exactly one
            // tree node labelled [page].
            bob.connect(ConnectRequest("https://$host", name, "pw"))
            bob.openSpace(bob.refreshSpaces().single().id)
            bob.openDoc(bob.currentSpaceTree().single { it.label == page }.id)
        }
    }

    @Test
    fun textTypedAfterAListShortcutAndAQuoteCommandLandsInTheirBlocks() {
        start("lists.example", "Other")
        // A new page from the one open, typed into one key at a time as soon as it is the open doc.
        clickDesc("Open drawer")
        clickDesc("New page")
        compose.onNodeWithText("Name").performTextInput("Notes")
        click("Create")
        // Waits until Notes is both in the tree and the open doc, so the keys go to Notes and not
        // to Other.
        until { s.vm.tree.value.any { it.label == "Notes" && it.id == s.vm.openDocId.value } }
        keys("Intro line")
        until { texts(core()) == listOf("paragraph" to "Intro line") }
        // 10 is the length of "Intro line", so the caret is still at the end once the core holds
        // the text.
        assertEquals("Intro line" to 10, editor.text.toString() to editor.selectionStart)
        // "- " at the start of a line makes a bullet list and the next "\n" adds a second item.
        // The final "\n" starts an empty line where "/" opens the command menu, and choosing Quote
        // turns that line into the blockquote.
        keys("\n- item one\nitem two\n/")
        // Takes the command menu as the last scrollable list; Quote may sit below its visible
        // part.
        compose.onAllNodes(hasScrollToIndexAction()).onLast().performScrollToNode(hasText("Quote"))
        click("Quote")
        keys("quoted")
        val want = listOf("paragraph" to "Intro line", "bulletList" to "item one|item two", "blockquote" to "quoted")
        until { texts(core()) == want }
        // The editor's own document must agree with the core's.
        assertEquals(want, texts(editor.currentDoc()))
        // List items appear in the editor text with a bullet and a tab before their words.
        assertEquals("Intro line\n•\titem one\n•\titem two\nquoted", editor.text.toString())
    }

    @Test
    fun textTypedAfterAnAtomFollowsIt() {
        start("atoms.example", "Other")
        clickDesc("Open drawer")
        newPage("Notes")
        val bob = peer("atoms.example", "Notes")
        keys("Hi @")
        // onLast skips any earlier node that also shows "bob".
        compose.onAllNodesWithText("bob").onLast().performClick()
        until { "mention" in atoms() }
        // Each atom is waited for before typing on, so the text that follows lands after it. ":"
        // opens the emoji picker and "[[" the page-link picker.
        type(":")
        click("😀")
        keys("[[")
        compose.onAllNodesWithText("Other").onLast().performClick()
        until { "docLink" in atoms() }
        type("!")
        // Atoms have no text, so texts() prints them by type between the typed leaves.
        until { texts(core()) == listOf("paragraph" to "Hi |<mention>|😀|<docLink>|!") }
        bob.close()
    }

    @Test
    fun aMentionedPeerFindsThePageInTheirInbox() {
        start("inbox.example", "Notes")
        // More peers than the picker shows at once; bob, who joined last, is scrolled to.
        val others = (1..12).map { peer("inbox.example", "Notes", "ann$it") }
        val bob = peer("inbox.example", "Notes")
        type("@")
        compose.onAllNodesWithText("bob").onLast().performScrollTo().performClick()
        // Bob's own session must receive a doc_mention entry whose preview is the page name.
        until { runBlocking { bob.fetchInbox(null, null, false) }.entries.any { it.kind == "doc_mention" && it.preview == "Notes" } }
        (others + bob).forEach { it.close() }
    }

    @Test
    fun theTextStartsAtTheTopOfTheEditor() {
        start("top.example", "Notes")
        type("Hello")
        until { editor.layout != null }
        // TextView's total top padding includes any offset from vertical gravity, so equality
        // means the text is not pushed down.
        assertEquals(editor.paddingTop, editor.totalPaddingTop)
    }

    @Test
    fun theToolbarBoldensTheSelectedWord() {
        start("bold.example", "Notes")
        type("Hello world")
        // Offsets 6 to 11 select "world" in "Hello world".
        compose.runOnUiThread { editor.requestFocus(); editor.setSelection(6, 11) }
        click("B")
        // content[1] is the second top-level node of the core's copy. Its last leaf, "world", must
        // carry exactly one mark, bold.
        until { core().content[1].content.last().marks.map { it.type } == listOf("bold") }
        compose.onNodeWithText("B").assertIsOn()
    }

    @Test
    fun renameFromTheTitleAndSetAProperty() {
        start("header.example", "Draft")
        // Matches nodes outside the drawer's scrollable tree, which is the title on the page.
        val inPage = !hasAnyAncestor(hasScrollToIndexAction())
        compose.onNode(hasText("Draft") and inPage).performClick()
        compose.onNode(hasText("Draft") and inPage).performTextReplacement("Plan")
        compose.onNode(hasText("Plan") and inPage).performImeAction()
        // The new name must also reach the tree, outside the page.
        until { compose.onAllNodes(hasText("Plan") and !inPage).fetchSemanticsNodes().isNotEmpty() }
        // A property: added from the chip's menu, then its value set in its sheet.
        click("Property")
        click("Priority")
        // The new property's value starts as "None"; onLast picks the last node showing it.
        compose.onAllNodesWithText("None").onLast().performClick()
        compose.onAllNodesWithText("High").onLast().performClick()
        until { compose.onAllNodesWithText("High").fetchSemanticsNodes().size == 2 }
    }

    @Test
    fun mentionAPeerAndLinkAPageThenOpenIt() {
        start("people.example", "Other")
        clickDesc("Open drawer")
        newPage("Notes")
        // Bob, on another device, has the page open too.
        val bob = peer("people.example", "Notes")
        type("Hi ")
        type("@")
        compose.onAllNodesWithText("bob").onLast().performClick()
        until { "mention" in atoms() }
        type("[")
        type("[")
        compose.onAllNodesWithText("Other").onLast().performClick()
        until { "docLink" in atoms() }
        // A tap on the link chip opens that page.
        until { editor.layout != null }
        compose.runOnUiThread {
            val ed = editor
            // Offset in the editor text of the single link chip.
            val at = (ed.text as Spanned).let { t -> t.getSpanStart(t.getSpans(0, t.length, LinkChipSpan::class.java).single()) }
            // Layout coordinates are relative to the text area, so the total padding is added. The
            // +2 and +4 px put the point just inside the chip's left edge and just below its line
            // top.
            val x = ed.layout.getPrimaryHorizontal(at) + ed.totalPaddingLeft + 2
            val y = ed.layout.getLineTop(ed.layout.getLineForOffset(at)) + ed.totalPaddingTop + 4f
            // Only an ACTION_UP is sent, and the test expects that alone to open the link.
            ed.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0))
        }
        // Other was never typed into, so all-empty blocks show it is now the open page.
        until { blocks().all { it.content.isEmpty() } }
        bob.close()
    }

    @Test
    fun findAWordInThePage() {
        start("find.example", "Notes")
        type("alpha beta alpha")
        clickDesc("Search in document")
        compose.onNodeWithText("Find in page").performTextInput("alpha")
        // Each highlight as its start offset and background colour.
        fun marks() = (editor.text as Spanned).let { t -> t.getSpans(0, t.length, BackgroundColorSpan::class.java).map { t.getSpanStart(it) to it.backgroundColor } }
        // "alpha" occurs twice, at offsets 0 and 11.
        until { marks().size == 2 }
        clickDesc("Next match")
        // After Next match, the one span with this colour must start at 11. That is the second
        // "alpha": 5 letters, a space, "beta" and another space come before it.
        until { marks().single { it.second == 0xAAFF9800.toInt() }.first == 11 }
    }

    /**
     * Content provider for the test image URIs: getType answers image/png, and its other
     * operations return null or 0. The bytes themselves come from the resolver shadow registered
     * in each test.
     */
    class PngProvider : ContentProvider() {
        override fun onCreate() = true
        override fun getType(uri: Uri) = "image/png"
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun pastedTextGoesIntoTheDocAndAPastedImageIsUploadedAndShownInline() {
        start("paste.example", "Notes")
        val clipboard = compose.activity.getSystemService(ClipboardManager::class.java)!!
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "Hello"))
        compose.runOnUiThread { editor.onTextContextMenuItem(android.R.id.paste) }
        until { texts(core()) == listOf("paragraph" to "Hello") }
        // Registers the provider under the png.test authority so the URI below resolves.
        Robolectric.setupContentProvider(PngProvider::class.java, "png.test")
        val uri = Uri.parse("content://png.test/cat.png")
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        // A 40×30 ARGB bitmap encoded as PNG at quality 100; a fresh stream over it is returned
        // each time the URI is opened.
        shadowOf(compose.activity.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(png) }
        // newUri asks the resolver for the MIME type, which the provider reports as image/png.
        clipboard.setPrimaryClip(ClipData.newUri(compose.activity.contentResolver, "cat", uri))
        compose.runOnUiThread { editor.onTextContextMenuItem(android.R.id.paste) }
        // The core doc must gain a fileBlock, and the editor must then show it as an ImageSpan.
        until { "fileBlock" in blocks().map { it.type } }
        until { (editor.text as Spanned).let { it.getSpans(0, it.length, ImageSpan::class.java).isNotEmpty() } }
    }
}
