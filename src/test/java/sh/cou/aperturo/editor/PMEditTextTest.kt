/*
 * Drives PMEditText under Robolectric through its input connection, key events and context menu.
 * It checks that each edit reaches the ProseMirror-style doc and, as an EditOp, the onEditOp
 * callback. It also checks: caret placement after joins, markdown prefixes turned into commands,
 * the mark set sent to onBlockContext, keyboard images passed to onReceiveImageUri, and the spans
 * that rendering puts on styled text. Each case calls setDoc first, then onCreateInputConnection,
 * and uses setSelection to place the caret in rendered-text offsets before an edit.
 */
package sh.cou.aperturo.editor

import android.app.Application
import android.content.ClipDescription
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.style.BackgroundColorSpan
import android.text.style.QuoteSpan
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import androidx.core.view.inputmethod.EditorInfoCompat
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PMEditTextTest {
    private val ctx: Application = ApplicationProvider.getApplicationContext()
    private fun para(text: String) =
        PMNodeJson.decodeForEditing("""{"type":"doc","content":[{"type":"paragraph","content":[{"type":"text","text":"$text"}]}]}""")

    @Test
    fun imeEditsBecomeDocOpsAndSearchHighlights() {
        val ed = PMEditText(ctx)
        val ops = mutableListOf<EditOp>()
        // Every op the view emits is recorded, so ops.last() is the op for the latest edit.
        ed.onEditOp = { ops += it }
        ed.setDoc(para("a😀b"))
        val ic = ed.onCreateInputConnection(EditorInfo())
        // Offset 1 lies between "a" and the emoji. The commit becomes a TextInput in block path
        // [0] at offset 1, replacing nothing.
        ed.setSelection(1)
        ic.commitText("X", 1)
        assertEquals("aX😀b", ed.text.toString())
        assertEquals(EditOp.TextInput(listOf(0), 1, 0, "X"), ops.last())
        assertEquals("aX😀b", ed.currentDoc().content[0].content[0].text)

        // Backspace after the emoji removes one PM position and both UTF-16 units.
        ed.setSelection(4)
        // In doc terms this is offset 2 with length 1, and the caret lands at 2, right after "aX".
        ic.deleteSurroundingText(1, 0)
        assertEquals("aXb", ed.text.toString())
        assertEquals(EditOp.TextInput(listOf(0), 2, 1, ""), ops.last())
        assertEquals(2, ed.selectionStart)

        // A committed newline is not inserted as text; it is sent as SplitBlock at block 0, offset
        // 2, leaving two paragraphs.
        ic.commitText("\n", 1)
        assertEquals(EditOp.SplitBlock(0, 2), ops.last())
        assertEquals(2, ed.currentDoc().content.size)

        // "AX" finds "aX", so the search ignores case. setSearch returns the match count, and the
        // one match gets one BackgroundColorSpan.
        assertEquals(1, ed.setSearch("AX", 0))
        assertEquals(1, (ed.text as Spanned).getSpans(0, ed.length(), BackgroundColorSpan::class.java).size)
    }

    @Test
    fun composingForwardDeleteAndWordDeletesEditTheDoc() {
        val ed = PMEditText(ctx)
        ed.setDoc(para("😀ab"))
        val ic = ed.onCreateInputConnection(EditorInfo())
        fun doc() = ed.currentDoc().content[0].content.joinToString("") { it.text ?: "" }
        // A hardware forward delete takes the emoji after the caret out of the doc.
        ed.setSelection(0)
        ed.onKeyDown(KeyEvent.KEYCODE_FORWARD_DEL, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FORWARD_DEL))
        assertEquals("ab", doc())
        // A keyboard's composing updates replace each other, and its commit replaces the last.
        ed.setSelection(2)
        ic.setComposingText("h", 1)
        ic.setComposingText("he", 1)
        // Only "hey" ends up in the doc, so the two composing updates leave no text of their own.
        ic.commitText("hey", 1)
        assertEquals("abhey", doc())
        // A word deleted at once.
        ic.deleteSurroundingText(3, 0)
        assertEquals("ab", doc())
        // Cut from the menu takes the selection out of the doc.
        ed.setSelection(0, 1)
        // Offsets 0 to 1 select the "a".
        ed.onTextContextMenuItem(android.R.id.cut)
        assertEquals("b", doc())
    }

    @Test
    fun backspaceAtAListItemsStartKeepsTheCaretAtTheJoinAndARefusedKeyLeavesTheView() {
        val ed = PMEditText(ctx)
        val item = { t: String -> """{"type":"listItem","content":[{"type":"paragraph","content":[{"type":"text","text":"$t"}]}]}""" }
        // Each list item renders as a "•\t" marker followed by its text, one item per line.
        ed.setDoc(PMNodeJson.decode("""{"type":"doc","content":[{"type":"bulletList","content":[${item("ab")},${item("cd")}]}]}"""))
        val ic = ed.onCreateInputConnection(EditorInfo())
        ed.setSelection(7) // "•\tab\n•\t|cd"
        // Backspace at the start of the second item's text joins it into the first. The caret
        // stays at 4, where "ab" ends and "cd" now begins.
        ic.deleteSurroundingText(1, 0)
        assertEquals("•\tabcd" to 4, ed.text.toString() to ed.selectionStart)
        ed.setSelection(2)
        // At offset 2, the start of the only item's text, backspace drops the "•\t" marker and
        // leaves the caret at 0.
        ic.deleteSurroundingText(1, 0) // lifted out of the list
        assertEquals("abcd" to 0, ed.text.toString() to ed.selectionStart)
        // Backspace just after a rule changes neither the doc nor the view.
        ed.setDoc(PMNodeJson.decode("""{"type":"doc","content":[{"type":"horizontalRule"},{"type":"paragraph","content":[{"type":"text","text":"ab"}]}]}"""))
        // Offset 9 is the start of "ab", after the eight rule glyphs and a newline.
        ed.setSelection(9)
        ed.onKeyDown(KeyEvent.KEYCODE_DEL, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        assertEquals("⎯⎯⎯⎯⎯⎯⎯⎯\nab", ed.text.toString())
    }

    @Test
    fun markdownPrefixIsDeletedAndTurnedIntoACommand() {
        val ed = PMEditText(ctx)
        val ops = mutableListOf<EditOp>()
        ed.onEditOp = { ops += it }
        ed.setDoc(para("##"))
        ed.setSelection(2)
        // Typing a space after "##" first deletes the two characters as a TextInput, then sends
        // setHeading with "2". The space itself never reaches the text.
        ed.onCreateInputConnection(EditorInfo()).commitText(" ", 1)
        assertEquals(listOf(EditOp.TextInput(listOf(0), 0, 2, ""), EditOp.Command("setHeading", "2", 1, 1)), ops)
        assertEquals("", ed.text.toString())
        // In a code block "#" and a space stay code.
        ed.setDoc(PMNodeJson.decode("""{"type":"doc","content":[{"type":"codeBlock","content":[{"type":"text","text":"#"}]}]}"""))
        ed.setSelection(1)
        // The same prefix inside a codeBlock gets no command: the space is inserted as text.
        ed.onCreateInputConnection(EditorInfo()).commitText(" ", 1)
        assertEquals("# ", ed.text.toString())
    }

    @Test
    fun listMarksAndKeyboardImagesReachTheHost() {
        val ed = PMEditText(ctx)
        var marks: Set<String>? = null
        // onBlockContext receives the marks at the caret; its first argument is ignored here.
        ed.onBlockContext = { _, m -> marks = m }
        ed.setDoc(PMNodeJson.decode("""{"type":"doc","content":[{"type":"bulletList","content":[{"type":"listItem",
            "content":[{"type":"paragraph","content":[{"type":"text","marks":[{"type":"bold"}],"text":"one"}]}]}]}]}"""))
        ed.setSelection(3) // "•\to|ne"
        assertEquals(setOf("bold"), marks)

        val received = mutableListOf<Pair<Uri, Int>>()
        ed.onReceiveImageUri = { uri, pos -> received += uri to pos }
        val info = EditorInfo()
        val ic = ed.onCreateInputConnection(info)
        assertEquals(listOf("image/*"), EditorInfoCompat.getContentMimeTypes(info).toList())
        val gif = Uri.parse("content://keyboard/1.gif")
        val content = InputContentInfoCompat(gif, ClipDescription("gif", arrayOf("image/gif")), null)
        // commitContent returns true when the view accepts. The host receives the URI with
        // position 4, while the caret sits at text offset 3.
        assertTrue(InputConnectionCompat.commitContent(ic, info, content, 0, null))
        assertEquals(listOf(gif to 4), received)
    }

    @Test
    fun rendersStyledTextWithChipsCardsAndRules() {
        val doc = PMNodeJson.decode("""{"type":"doc","content":[
          {"type":"paragraph","content":[{"type":"proseIcon","attrs":{"name":"lucide-star"}},
            {"type":"proseIcon","attrs":{"name":"no-such-icon"}},{"type":"docLink","attrs":{"docId":"d1","label":"Old"}}]},
          {"type":"fileBlock","attrs":{"uploadId":"u1","filename":"a.pdf","mimeType":"application/pdf","fileSize":"12595"}},
          {"type":"horizontalRule"},
          {"type":"callout","attrs":{"type":"warning"},"content":[{"type":"paragraph","content":[{"type":"text","text":"Careful"}]}]}]}""")
        // docLabelFor returns a label for d1 and null for any other id.
        val styled = PMRenderer().render(doc).toStyledText(docLabelFor = { if (it == "d1") "Spec" else null }) as Spanned
        fun <T> at(i: Int, c: Class<T>): List<T> = styled.getSpans(i, i + 1, c).toList()
        // The known icon gets one IconAtomSpan at offset 0, the unknown icon a ChipSpan at offset
        // 1, and the doc link a LinkChipSpan at offset 2 carrying its docId.
        assertEquals(1, at(0, IconAtomSpan::class.java).size)
        assertEquals(1, at(1, ChipSpan::class.java).size)
        assertEquals(listOf("d1"), at(2, LinkChipSpan::class.java).map { it.docId })
        // The file block is found by its "▣" glyph. Its tap span carries the upload id, an empty
        // doc id, the filename and the MIME type.
        val card = styled.toString().indexOf("▣")
        val tap = at(card, FileBlockTapSpan::class.java).single()
        assertEquals(listOf("u1", "", "a.pdf", "application/pdf"), listOf(tap.uploadId, tap.docId, tap.filename, tap.mime))
        assertEquals(1, at(card, FileChipSpan::class.java).size)
        assertEquals(1, at(styled.toString().indexOf("⎯"), RuleLineSpan::class.java).size)
        val quote = at(styled.toString().indexOf("Careful"), QuoteSpan::class.java).single()
        // A warning callout's QuoteSpan takes the colour 0xFFF59E0B.
        assertEquals(0xFFF59E0B.toInt(), quote.color)

        // Lay out and draw, so every span measures and paints.
        val layout = StaticLayout.Builder.obtain(styled, 0, styled.length, TextPaint().apply { textSize = 32f }, 600).build()
        // The height is kept at 1 or more because Bitmap.createBitmap rejects a zero dimension.
        layout.draw(Canvas(Bitmap.createBitmap(600, maxOf(1, layout.height), Bitmap.Config.ARGB_8888)))
        assertTrue(layout.height > 0)
    }
}
