package sh.cou.aperturo.editor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.text.InputType
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.core.util.component1
import androidx.core.util.component2
import androidx.core.view.ViewCompat
import androidx.core.view.inputmethod.EditorInfoCompat
import androidx.core.view.inputmethod.InputConnectionCompat

import sh.cou.aperturo.editor.PMPositionMap.BlockKind

/**
 * An `EditText` that edits a [PMNode] document by applying each edit to the doc and re-rendering it
 * wholesale.
 *
 * Selection changes are mapped from the EditText's character offsets to PM positions through the
 * renderer's position map. Touch selection needs no custom handling: the caret is placed/extended
 * natively by the `EditText`, and the selection-change callback forwards the range. Raw key events
 * ([handleKeyDown]) and IME `InputConnection` edits both become doc mutations, then re-render from the
 * new doc.
 */
class PMEditText(context: Context) : EditText(context) {

    /**
     * Rendered at construction so output always matches doc before any setDoc.
     */
    private var doc: PMNode = PMNode(type = "doc")
    private var output: PMRenderer.RenderOutput = PMRenderer().render(doc)

    /** Set while we push an internal doc change so the resulting selection callback is ignored. */
    private var applyingInternal = false

    /** Receives UI state (block kind + active marks at caret). Optional. */
    var onBlockContext: ((blockLabel: String, marks: Set<String>) -> Unit)? = null
    /** Resolves a decoded image for an image/video block atom, for the renderer. Optional. */
    var imageFor: ((PMNode) -> Bitmap?)? = null
    /** Called when an image/video block asset needs fetching (so the host can load + re-render). */
    var onNeedImage: ((PMNode) -> Unit)? = null
    /** Resolves a live doc title for a pinned docLink chip. Optional. */
    var docLabelFor: ((String) -> String?)? = null
    /** Resolves a live doc icon for a pinned docLink chip. Optional. */
    var docIconFor: ((String) -> String?)? = null
    /** Tapping a docLink chip opens that doc. Optional. */
    var onDocLinkTap: ((String) -> Unit)? = null
    /** Tapping a file/image/video block (uploadId, docId, filename, mime). Optional. */
    var onFileBlockTap: ((uploadId: String, docId: String, filename: String, mime: String) -> Unit)? = null

    /**
     * Fires after each local commit, before re-rendering. setDoc and the reload methods do not
     * fire it.
     */
    var onDocChanged: ((PMNode) -> Unit)? = null
    /** Fires with the [EditOp] of each committed edit. */
    var onEditOp: ((EditOp) -> Unit)? = null
    /**
     * Fires only for user selection moves, with both ends mapped to PM positions.
     */
    var onSelectionPm: ((anchor: UInt, head: UInt) -> Unit)? = null
    /** Fires when the user triggers the block picker with `/` at a word boundary. Receives the PM
     *  position at the caret. Optional. */
    var onSlashTrigger: ((startPos: Int) -> Unit)? = null
    /** Fires when the user types `[[` to open the doc suggest picker. Receives the PM position where the
     *  `[[` was typed (the first `[` is removed). Optional. */
    var onDocSuggestTrigger: ((startPos: Int) -> Unit)? = null
    /** Fires when the user types `:` at a word boundary to open the emoji picker. Receives the char
     *  offset at the caret. Optional. */
    var onEmojiTrigger: ((colonOffset: Int) -> Unit)? = null
    /** Inserts [emoji] at the caret (replacing any selection), committing a normal PM edit. */
    fun insertEmojiAtCaret(emoji: String) {
        if (emoji.isEmpty()) return
        // With a selection the emoji replaces it. Otherwise it goes at the caret, with -1 clamped
        // to 0.
        if (hasSelection()) replaceSelection(selectionStart, selectionEnd, emoji)
        else insertText(selectionStart.coerceAtLeast(0), emoji)
    }

    /** Fires when the user triggers the mention picker with `@` at a word boundary. Receives the PM
     *  position at the caret. Optional. */
    var onMentionTrigger: ((pmPos: Int) -> Unit)? = null
    /** Fires when IME content (a GIF from the keyboard picker, a pasted/shared image) is committed, with
     *  the resolved uri + the target PM-space insert position. Optional — the host uploads + inserts. */
    var onReceiveImageUri: ((uri: Uri, pmInsertPos: Int) -> Unit)? = null
    /** Reports focus changes (e.g., to show a floating toolbar only while editing). Optional. */
    var onFocusChangedCb: ((Boolean) -> Unit)? = null

    /** Remote collaborator carets painted in [onDraw]. */
    private var remoteCarets: List<RemoteCaret> = emptyList()

    /** Sets the remote collaborator carets to paint. */
    fun setRemoteCarets(carets: List<RemoteCaret>) {
        remoteCarets = carets
        // Redraws so the new carets paint on the next frame.
        invalidate()
    }

    /** Paint remote collaborators' carets: a colored bar at their PM position + a name label. */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (remoteCarets.isEmpty()) return
        // No layout exists before the first measure, so nothing is painted then.
        val lay = layout ?: return
        val text = output.text
        for (c in remoteCarets) {
            // Clamped so the layout calls below get an offset inside the text.
            val off = output.positionMap.charOffsetForPmPosition(c.pm, text).coerceIn(0, length())
            val line = lay.getLineForOffset(off)
            val x = lay.getPrimaryHorizontal(off) + totalPaddingLeft - scrollX
            val top = (lay.getLineTop(line) + totalPaddingTop - scrollY).toFloat()
            val bottom = (lay.getLineBottom(line) + totalPaddingTop - scrollY).toFloat()
            caretPaint.color = c.color
            canvas.drawRect(x, top, x + 3f, bottom, caretPaint)
            // A dot at the top of the bar, then a label above it with the collaborator's name.
            canvas.drawCircle(x + 1.5f, top, 7f, caretPaint)
            // Carets without a usable name still get the bar and dot; only the label is skipped.
            val name = c.name?.takeIf { it.isNotBlank() } ?: continue
            val padH = 8f; val padV = 4f
            val textW = caretLabelPaint.measureText(name)
            val textH = caretLabelPaint.descent() - caretLabelPaint.ascent()
            val boxH = textH + padV * 2
            // Kept at or below y = 0 so a label for a caret on the first line is not drawn above
            // the view.
            val boxTop = (top - boxH - 2f).coerceAtLeast(0f)
            caretPaint.color = c.color
            canvas.drawRoundRect(x, boxTop, x + textW + padH * 2, boxTop + boxH, 6f, 6f, caretPaint)
            // ascent() is negative, so the baseline sits one text ascent plus padV below the box
            // top. For example, ascent -28 gives boxTop + 32.
            canvas.drawText(name, x + padH, boxTop - caretLabelPaint.ascent() + padV, caretLabelPaint)
        }
    }
    private val caretPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val caretLabelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = 30f
    }

    /** Handles taps (on ACTION_UP) on a pinned doc-link chip — a LinkChipSpan whose docId is non-null —
     *  or on a file block — a FileBlockTapSpan with a non-empty uploadId — near the touched char offset. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only ACTION_UP is intercepted, and only when a tap handler is set.
        if (event.action == MotionEvent.ACTION_UP && (onDocLinkTap != null || onFileBlockTap != null)) {
            val off = getOffsetForPosition(event.x, event.y)
            val textLen = text?.length ?: 0
            // getOffsetForPosition gives the nearest character boundary, so the search covers one
            // char on each side to catch a chip either before or after it.
            if (off in 0..textLen) {
                val from = (off - 1).coerceAtLeast(0)
                val to = (off + 1).coerceAtMost(textLen)
                val t = text
                val spans = t?.getSpans(from, to, LinkChipSpan::class.java)
                // A LinkChipSpan with a null docId does not count as a pinned chip, so the tap
                // falls through to the file-block check.
                val pinnedId = spans?.firstOrNull { it.docId != null }?.docId
                if (pinnedId != null) {
                    onDocLinkTap?.invoke(pinnedId)
                    // Returning without calling super means the EditText never sees this UP for a
                    // chip or file tap.
                    return true
                }
                val fileTap = t?.getSpans(from, to, FileBlockTapSpan::class.java)?.firstOrNull { it.uploadId.isNotEmpty() }
                if (fileTap != null) {
                    onFileBlockTap?.invoke(fileTap.uploadId, fileTap.docId, fileTap.filename, fileTap.mime)
                    return true
                }
            }
        }
        return super.onTouchEvent(event)
    }

    // In-doc find highlighting: transient overlay spans over the rendered text — the PM doc is never
    // mutated. Applied while `searchTerm` is non-empty.
    private var searchTerm: String = ""
    private var searchActiveIndex = 0
    private val searchSpans = ArrayList<BackgroundColorSpan>()

    init {
        // Receive committed IME rich content (a GIF picked in the keyboard, a pasted/shared image).
        // Items carrying a URI go to onReceiveImageUri at the current caret; a uri-less remainder
        // (plain text, for instance) goes into the doc as text at the caret, replacing any selection.
        ViewCompat.setOnReceiveContentListener(
            this,
            arrayOf("image/*"),
        ) { _, payload ->
            val (withUri, rest) = payload.partition { it.uri != null }
            val cb = onReceiveImageUri
            // partition yields null for an empty side, so withUri is null when no item has a URI.
            if (withUri != null && cb != null) {
                val clip = withUri.clip
                // All received items share one insert position, the caret at the time they arrive.
                val pos = currentPmCaret()
                for (i in 0 until clip.itemCount) clip.getItemAt(i).uri?.let { cb(it, pos) }
            }
            // The default handling would change only the view's text, never the doc.
            val text = rest?.clip?.let { c -> (0 until c.itemCount).joinToString("") { c.getItemAt(it).coerceToText(context) } }.orEmpty()
            if (text.isNotEmpty()) { if (hasSelection()) replaceSelection(selectionStart, selectionEnd, text) else insertText(selectionStart.coerceAtLeast(0), text) }
            null
        }
    }

    init {
        // Transparent background, no native editor chrome, and the base body style (the inline marks
        // override it).
        setBackground(null)
        setTextColor(0xFFECECF1.toInt())
        setTextSize(16f)
        setLineSpacing(6f, 1.1f)
        isSingleLine = false
        setHorizontallyScrolling(false)
        // The text starts at the top of the view, not centred in the height it is given.
        gravity = Gravity.TOP or Gravity.START
        // The same input class is reported in onCreateInputConnection, whose PMInputConnection routes
        // IME edits (commitText) to doc edits rather than native text editing.
        inputType = EDITOR_INPUT_TYPE
        setOnFocusChangeListener { _, hasFocus -> onFocusChangedCb?.invoke(hasFocus) }
    }

    /** Sets a fresh document and renders it. */
    fun setDoc(node: PMNode) {
        doc = node
        rerender(caret = 0)
    }

    /** Replaces the document from wire-JSON (e.g., a collaborator's broadcast), with the caret at the
     *  start. */
    fun reloadFromJson(json: String) {
        setDoc(PMNodeJson.decodeForEditing(json))
    }

    /** Applies an inbound collaborator doc broadcast: re-renders the remote doc while preserving the local
     *  caret, so a user mid-edit isn't moved to the top. An identical doc is a no-op. */
    fun reloadFromJsonPreservingCaret(json: String) {
        val decoded = PMNodeJson.decodeForEditing(json)
        // A decoded doc equal to the current one skips the re-render and its IME restart.
        if (decoded == doc) return
        // Each end of the selection keeps its distance from the end of the text when the change begins
        // at or before it, so it stays with the text after it and lands after what was inserted at it
        // (an atom, a list marker); otherwise it keeps its char offset. rerender clamps both.
        val old = output.text
        doc = decoded
        val rendered = PMRenderer().render(doc)
        val new = rendered.text
        val kept = minOf(old.commonSuffixWith(new).length, minOf(old.length, new.length) - old.commonPrefixWith(new).length)
        fun map(at: Int) = if (at >= old.length - kept) at + new.length - old.length else at
        rerender(caret = map(selectionStart.coerceAtLeast(0)), end = map(selectionEnd.coerceAtLeast(0)), rendered = rendered)
    }

    /** The current in-memory document. */
    fun currentDoc(): PMNode = doc

    /** The selection's ends as PM positions (start, end). */
    fun selectionPm(): Pair<Int, Int> = output.positionMap.let { m ->
        m.pmPositionForCharOffset(selectionStart.coerceAtLeast(0), output.text).toInt() to m.pmPositionForCharOffset(selectionEnd.coerceAtLeast(0), output.text).toInt()
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        if (applyingInternal) return // internal doc change, not a user move
        // With neither callback set, no position mapping is done.
        if (onSelectionPm == null && onBlockContext == null) return
        val m = output
        onSelectionPm?.invoke(
            m.positionMap.pmPositionForCharOffset(selStart.coerceAtLeast(0), m.text),
            m.positionMap.pmPositionForCharOffset(selEnd.coerceAtLeast(0), m.text),
        )
        // The marks of a range are those of its last char.
        onBlockContext?.invoke(currentBlockLabel(selStart.coerceAtLeast(0)), marksAtCaret(selEnd.coerceAtLeast(0)))
    }

    // --- UI-state reporting ---

    private fun currentBlockLabel(atOffset: Int): String {
        // The em dash is shown when the offset maps to no block.
        val (block, _) = output.positionMap.blockForCharOffset(atOffset) ?: return "—"
        return when (val k = block.kind) {
            BlockKind.Paragraph -> "Paragraph"
            is BlockKind.Heading -> "H${k.level}"
            is BlockKind.CodeBlock -> "Code"
            BlockKind.Blockquote -> "Quote"
            is BlockKind.BulletListItem -> "•"
            is BlockKind.OrderedListItem -> "${k.number}."
            BlockKind.HorizontalRule -> "Rule"
            is BlockKind.DocEmbed -> "Embed"
            is BlockKind.Callout -> "Callout"
            is BlockKind.Collapsible -> "Collapsible"
            BlockKind.Accordion -> "Accordion"
            is BlockKind.AccordionItem -> "Item"
            BlockKind.Unknown -> "?"
        }
    }

    private fun marksAtCaret(atOffset: Int): Set<String> {
        val (block, offsetInContent) = output.positionMap.blockForCharOffset(atOffset) ?: return emptySet()
        // Blocks that are not inline-editable report no marks.
        if (!block.isInlineEditable) return emptySet()
        val inline = output.positionMap.inlineOffsetForContentUtf16Offset(offsetInContent, block, output.text)
        // The block's edit path leads to the node holding its inline content (a list item's paragraph).
        val blockNode = block.editPath.fold<Int, PMNode?>(doc) { n, i -> n?.content?.getOrNull(i) } ?: return emptySet()
        var pos = 0
        for (inlineNode in blockNode.content) {
            val size = inlineNode.nodeSize
            // An inline node covering inline positions [pos, pos + size] matches when pos + 1 <=
            // inline <= pos + size. With sizes 3 then 4, inline 3 takes the first node's marks,
            // inline 4 the second's, and inline 0 matches nothing, giving an empty set.
            if (inline > pos + size || pos + 1 > inline) { pos += size; continue }
            return inlineNode.marks.map { it.type }.toSet()
        }
        return emptySet()
    }

    // --- In-doc find selection ----------------------------------------------------------------------

    /** Sets the active find selection: highlights every match of [term] in the rendered text and scrolls
     *  the [activeIndex]-th match into view. [activeIndex] wraps cyclically. Empty [term] clears. Returns
     *  the match count. Matching + wrapping come from [DocSearch]; this only paints + scrolls. */
    fun setSearch(term: String, activeIndex: Int): Int {
        searchTerm = term
        searchActiveIndex = activeIndex
        applySearchHighlights()
        return DocSearch.findMatches(output.text, term).size
    }

    private fun applySearchHighlights() {
        val editable = text ?: return
        // Drop the previously-applied overlay spans (the doc text is untouched).
        for (s in searchSpans) editable.removeSpan(s)
        searchSpans.clear()
        val matches = DocSearch.findMatches(output.text, searchTerm)
        if (matches.isEmpty()) return
        // A null from wrapIndex falls back to the first match.
        val active = DocSearch.wrapIndex(searchActiveIndex, matches.size) ?: 0
        val len = editable.length
        matches.forEachIndexed { i, r ->
            val start = r.first.coerceIn(0, len)
            // Ranges are inclusive, so 4..6 becomes the span [4, 7).
            val end = (r.last + 1).coerceIn(0, len)
            if (start < end) {
                val span = BackgroundColorSpan(if (i == active) SEARCH_ACTIVE_BG else SEARCH_BG)
                editable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                searchSpans.add(span)
            }
        }
        // Scroll the active match into view.
        matches.getOrNull(active)?.let { r ->
            post { bringPointIntoView(r.first.coerceIn(0, len)) }
        }
    }

    fun refreshImages() {
        rerender(caret = selectionStart.coerceAtLeast(0))
    }

    /** Re-renders to pick up refreshed doc-link/embed labels and icons, only when the doc contains a
     *  docLink or docEmbed. */
    fun refreshDocRefs() {
        // Checked against the rendered spans, so a doc with no docLink or docEmbed atom skips the
        // re-render.
        val hasRef = output.spans.any {
            it is SpanDescriptor.InlineAtom && (it.node.type == "docLink" || it.node.type == "docEmbed")
        }
        if (hasRef) rerender(caret = selectionStart.coerceAtLeast(0))
    }

    private fun rerender(caret: Int, end: Int = caret, rendered: PMRenderer.RenderOutput = PMRenderer().render(doc)) {
        output = rendered
        // The flag covers only setText and setSelection, so the selection callbacks they trigger
        // are not reported as user moves.
        applyingInternal = true
        // The lambdas read the callback properties at render time, so a callback assigned after
        // construction is still used.
        setText(output.toStyledText(imageFor = { imageFor?.invoke(it) }, docLabelFor = { docLabelFor?.invoke(it) }, docIconFor = { docIconFor?.invoke(it) }), TextView.BufferType.EDITABLE)
        val len = length()
        // A caret on a list item's marker (where a split leaves it) goes to the start of the item's text.
        val at = caret.coerceIn(0, len)
        val start = output.positionMap.blockForCharOffset(at)?.let { (b, _) -> maxOf(at, b.charRange.location + b.contentCharOffset).coerceAtMost(len) } ?: at
        setSelection(start, end.coerceIn(start, len))
        applyingInternal = false
        // Reported here directly because the selection callback from setSelection above was
        // suppressed.
        onBlockContext?.invoke(currentBlockLabel(selectionStart.coerceAtLeast(0)), marksAtCaret(selectionEnd.coerceAtLeast(0)))
        // An in-doc find is active: re-apply the highlights (fresh overlay spans after the new setText).
        if (searchTerm.isNotEmpty()) applySearchHighlights()
        // Restart the IME so it drops stale composition/context after the wholesale text swap.
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.restartInput(this)
        // Ask the host to fetch any image/video blocks whose bitmap isn't available yet.
        if (onNeedImage != null) {
            // This runs on every re-render, so onNeedImage fires again for each image or video
            // block while imageFor still returns null for it.
            for (span in output.spans) {
                if (span is SpanDescriptor.BlockAtom && span.node.type == "fileBlock") {
                    val mime = (span.node.attrs["mimeType"] as? String).orEmpty()
                    if ((mime.startsWith("image/") || mime.startsWith("video/")) && imageFor?.invoke(span.node) == null) onNeedImage?.invoke(span.node)
                }
            }
        }
    }

    // --- Edit application ---

    private fun locate(charOffset: Int): Triple<List<Int>, Int, PMPositionMap.Block>? {
        val m = output
        val (block, offsetInContent) = m.positionMap.blockForCharOffset(charOffset) ?: return null
        // Non-editable blocks give null, so inserts there return false and change nothing.
        if (!block.isInlineEditable) return null
        val inline = m.positionMap.inlineOffsetForContentUtf16Offset(offsetInContent, block, m.text)
        return Triple(block.editPath, inline, block)
    }

    /** Inserts [text] at char offset [at]. */
    private fun insertText(at: Int, text: String): Boolean {
        val (path, inline, _) = locate(at) ?: return false
        // The edit is applied first. Its op is emitted only if it succeeds, and then the result is
        // committed.
        val newDoc = doc.applyingTextInput(path, inline, 0, text) ?: return false
        onEditOp?.invoke(EditOp.TextInput(path, inline, 0, text))
        commit(newDoc, caret = at + text.length)
        return true
    }

    /** Replaces the char range [[from],[to]) with [text] via its span's `EditOp` (flat or
     *  multi-block). */
    private fun replaceSelection(from: Int, to: Int, text: String): Boolean {
        val m = output
        val op = classifyReplace(m.positionMap, m.text, from, to, text) ?: return false
        val newDoc = when (op) {
            is EditOp.TextInput -> doc.applyingTextInput(op.path, op.from, op.length, op.text)
            is EditOp.MultiBlockReplace -> doc.applyingMultiBlockReplace(op.fromBlock, op.fromOffset, op.toBlock, op.toOffset, op.replacement)
            else -> null
        } ?: return false
        onEditOp?.invoke(op)
        // minOf allows a reversed range; the caret ends just after the inserted text.
        commit(newDoc, caret = minOf(from, to) + text.length)
        return true
    }

    /** Applies a markdown shortcut when a space is typed right after a trigger prefix at the start of an
     *  editable block (detected by [detectMarkdownTrigger]): deletes the prefix and emits the block
     *  command at the block's first position. */
    private fun tryMarkdownTrigger(at: Int): Boolean {
        val m = output
        val (block, _) = m.positionMap.blockForCharOffset(at) ?: return false
        // In a code block, "# " or "- " is code, not a shortcut.
        if (!block.isInlineEditable || block.kind is BlockKind.CodeBlock) return false
        val start = block.charRange.location + block.contentCharOffset
        // Guards the substring below: at must lie between the block's content start and the end of
        // the rendered text.
        if (at < start || at > m.text.length) return false
        val before = m.text.substring(start, at)
        val trig = detectMarkdownTrigger(before, " ") ?: return false
        val path = block.editPath
        val newDoc = doc.applyingTextInput(path, 0, trig.prefixLen, "") ?: return false
        onEditOp?.invoke(EditOp.TextInput(path, 0, trig.prefixLen, ""))
        // The prefix deletion is emitted before the command, and the command is anchored as a
        // collapsed range at the block's first content position.
        val anchor = (block.pmStart + 1u).toInt() // the block's first content position
        onEditOp?.invoke(EditOp.Command(trig.command, trig.arg, anchor, anchor))
        commit(newDoc, caret = start)
        return true
    }

    private fun trySlashTrigger(at: Int): Boolean {
        // Without a handler, `/` is inserted as ordinary text.
        val cb = onSlashTrigger ?: return false
        val (block, offsetInContent) = output.positionMap.blockForCharOffset(at) ?: return false
        if (!block.isInlineEditable) return false
        // Only at the start of the block or after whitespace (a word boundary).
        if (offsetInContent != 0) {
            val ch = output.text.getOrNull(at - 1)
            if (ch == null || !ch.isWhitespace()) return false
        }
        val inline = output.positionMap.inlineOffsetForContentUtf16Offset(offsetInContent, block, output.text)
        // The typed `/` is not inserted; the picker gets the PM position at the caret.
        cb((block.pmStart + 1u).toInt() + inline)
        return true
    }

    /** Fires [onEmojiTrigger] with the caret's char offset when `:` is typed at a word boundary; the `:`
     *  itself is not inserted. */
    private fun tryEmojiTrigger(at: Int): Boolean {
        val cb = onEmojiTrigger ?: return false
        val (block, offsetInContent) = output.positionMap.blockForCharOffset(at) ?: return false
        if (!block.isInlineEditable) return false
        if (offsetInContent != 0) {
            val ch = output.text.getOrNull(at - 1)
            // An inline atom (a mention, a doc link), drawn as U+FFFC, ends a word too.
            if (ch == null || !(ch.isWhitespace() || ch == '\uFFFC')) return false
        }
        // Unlike the other triggers, this passes a char offset, not a PM position.
        cb(at)
        return true
    }

    /** The caret as a PM position (the insert position for received images). */
    private fun currentPmCaret(): Int {
        val at = selectionStart.coerceAtLeast(0)
        // With no block at the caret this falls back to position 1.
        val (block, offsetInContent) = output.positionMap.blockForCharOffset(at) ?: return 1
        val inline = output.positionMap.inlineOffsetForContentUtf16Offset(offsetInContent, block, output.text)
        // pmStart + 1 is the block's first content position. Adding the inline offset gives the
        // caret's PM position.
        return (block.pmStart + 1u).toInt() + inline
    }

    /** When `[` is typed right after another `[`, removes that first `[` (the new one is not inserted)
     *  and fires [onDocSuggestTrigger] with the PM position where it was. */
    private fun tryDocSuggestTrigger(at: Int): Boolean {
        val cb = onDocSuggestTrigger ?: return false
        if (at < 1) return false
        if (output.text.getOrNull(at - 1) != '[') return false
        val (block, offsetInContent) = output.positionMap.blockForCharOffset(at) ?: return false
        if (!block.isInlineEditable) return false
        val path = block.editPath
        val inline = output.positionMap.inlineOffsetForContentUtf16Offset(offsetInContent, block, output.text)
        // inline >= 1 ensures the preceding `[` lies inside this block's inline content, not in an
        // earlier block.
        if (inline < 1) return false
        val newDoc = doc.applyingTextInput(path, inline - 1, 1, "") ?: return false
        onEditOp?.invoke(EditOp.TextInput(path, inline - 1, 1, ""))
        commit(newDoc, caret = at - 1)
        // Fired after commit, so the host sees a doc that no longer has the first `[`.
        cb((block.pmStart + 1u).toInt() + (inline - 1))
        return true
    }

    /** Deletes one unit backward from [at]; at a block start, joins with the previous block. */
    private fun deleteBackward(at: Int): Boolean {
        // Offset 0 has nothing before it to delete or join.
        if (at <= 0) return false
        val (block, offsetInContent) = output.positionMap.blockForCharOffset(at) ?: return false
        val path = block.editPath
        if (offsetInContent <= 0) {
            // An edit path of three or more entries is treated as a list item and joined as one.
            // Shorter paths join the top-level block by index.
            val newDoc = if (path.size >= 3) {
                // Backspace at the start of a list item joins the item instead of the block.
                doc.applyingJoinListItem(path)?.also { onEditOp?.invoke(EditOp.JoinListItem(path)) }
            } else {
                doc.applyingJoinBackward(block.blockIndex)?.also { onEditOp?.invoke(EditOp.JoinBackward(block.blockIndex)) }
            } ?: return false
            // The caret moves one char back, clamped at 0; for a list item, to the end of the previous
            // item's text, or to where the lifted first item starts.
            val caret = if (path.size >= 3) block.charRange.location - (if (path[path.size - 2] > 0) 1 else 0) else at - 1
            commit(newDoc, caret = caret.coerceAtLeast(0))
            return true
        }
        val inline = output.positionMap.inlineOffsetForContentUtf16Offset(offsetInContent, block, output.text)
        val newDoc = doc.applyingTextInput(path, inline - 1, 1, "") ?: return false
        onEditOp?.invoke(EditOp.TextInput(path, inline - 1, 1, ""))
        // The deleted PM position is one code point, which is two chars for a surrogate pair.
        commit(newDoc, caret = at - Character.charCount(output.text.codePointBefore(at)))
        return true
    }

    /** Splits the block (or list item) at [at], as Enter does. Returns false when not on an
     *  inline-editable block. */
    private fun splitAt(at: Int): Boolean {
        val (block, offsetInContent) = output.positionMap.blockForCharOffset(at) ?: return false
        if (!block.isInlineEditable) return false
        val inline = output.positionMap.inlineOffsetForContentUtf16Offset(offsetInContent, block, output.text)
        val path = block.editPath
        val newDoc = if (path.size >= 3) {
            doc.applyingSplitListItem(path, inline)?.also { onEditOp?.invoke(EditOp.SplitListItem(path, inline)) }
        } else {
            doc.applyingSplitBlock(block.blockIndex, inline)?.also { onEditOp?.invoke(EditOp.SplitBlock(block.blockIndex, inline)) }
        } ?: return false
        // The caret lands one char past the split offset.
        commit(newDoc, caret = at + 1)
        return true
    }

    private fun commit(newDoc: PMNode, caret: Int) {
        doc = newDoc
        onDocChanged?.invoke(doc)
        rerender(caret = caret)
    }

    /** Routes committed IME/raw text (replacing any selection): Enter → split-block, space → markdown
     *  shortcut, `/` `[` `:` `@` → their picker triggers, else a plain insert. */
    private fun commitString(s: String): Boolean {
        if (hasSelection()) {
            // Enter over a selection only deletes it and does not split.
            val repl = if (s == "\n") "" else s
            return replaceSelection(selectionStart, selectionEnd, repl)
        }
        // selectionStart is -1 with no selection, hence the clamp.
        val at = selectionStart.coerceAtLeast(0)
        if (s == "\n") return splitAt(at)
        // Each trigger returns false when it does not apply, so the character falls through to a
        // plain insert.
        if (s == " " && tryMarkdownTrigger(at)) return true
        if (s == "/" && trySlashTrigger(at)) return true
        if (s == "[" && tryDocSuggestTrigger(at)) return true
        if (s == ":" && tryEmojiTrigger(at)) return true
        if (s == "@" && tryMentionTrigger(at)) return true
        return insertText(at, s)
    }

    /** Fires [onMentionTrigger] with the PM caret position when `@` is typed at a word boundary; the `@`
     *  itself is not inserted. */
    private fun tryMentionTrigger(at: Int): Boolean {
        val cb = onMentionTrigger ?: return false
        val (block, offsetInContent) = output.positionMap.blockForCharOffset(at) ?: return false
        if (!block.isInlineEditable) return false
        if (offsetInContent != 0) {
            val ch = output.text.getOrNull(at - 1)
            if (ch == null || !ch.isWhitespace()) return false
        }
        val inline = output.positionMap.inlineOffsetForContentUtf16Offset(offsetInContent, block, output.text)
        cb((block.pmStart + 1u).toInt() + inline)
        return true
    }

    /** Maps a raw key-down to a PM edit. Returns false for keys left to the `EditText` (caret movement)
     *  and for keys that produce no character, so the caller passes them on. */
    private fun handleKeyDown(event: KeyEvent): Boolean = when (event.keyCode) {
        KeyEvent.KEYCODE_DEL -> if (hasSelection()) replaceSelection(selectionStart, selectionEnd, "") else deleteBackward(selectionStart)
        // Forward delete removes the selection, or the character after the caret (at a block's end,
        // the break to the next block).
        KeyEvent.KEYCODE_FORWARD_DEL -> if (hasSelection()) replaceSelection(selectionStart, selectionEnd, "")
            else selectionStart in 0 until length() && replaceSelection(selectionStart, selectionStart + Character.charCount(output.text.codePointAt(selectionStart)), "")
        // Enter over a selection deletes it, matching commitString.
        KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_NUMPAD_ENTER -> if (hasSelection()) replaceSelection(selectionStart, selectionEnd, "") else splitAt(selectionStart)
        KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN,
        KeyEvent.KEYCODE_MOVE_HOME, KeyEvent.KEYCODE_MOVE_END -> false // left to EditText
        else -> {
            // Text-producing keys (letters, digits, space, punctuation) go through commitString.
            val ch = event.unicodeChar
            // 0 means the key produces no character, so it is passed on.
            if (ch != 0) commitString(ch.toChar().toString()) else false
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Handled → swallow; otherwise defer to EditText. An edit key the doc refuses (Backspace just
        // after a rule) is swallowed too, as its UP is, so it never edits the view's text alone.
        return if (handleKeyDown(event) || isEditKey(event) || keyCode == KeyEvent.KEYCODE_FORWARD_DEL) true else super.onKeyDown(keyCode, event)
    }

    /** Enter, Delete and any character-producing key: the keys whose events never reach the
     *  EditText's own editing. */
    private fun isEditKey(event: KeyEvent): Boolean = event.keyCode == KeyEvent.KEYCODE_DEL || event.keyCode == KeyEvent.KEYCODE_ENTER ||
        event.keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || event.unicodeChar != 0

    override fun onTextContextMenuItem(id: Int): Boolean {
        // Cut copies the selection as the view does, then deletes it from the doc, not the view alone.
        if (id != android.R.id.cut || !hasSelection()) return super.onTextContextMenuItem(id)
        val (from, to) = selectionStart to selectionEnd
        super.onTextContextMenuItem(android.R.id.copy)
        return replaceSelection(from, to, "")
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Keys handled in onKeyDown are swallowed up here too; fall through to EditText otherwise.
        // UPs for Enter, Delete and any character-producing key are swallowed even when the
        // matching DOWN was passed on.
        return if (isEditKey(event)) true else super.onKeyUp(keyCode, event)
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection {
        // Same input class as the view, so both report multi-line text without suggestions.
        outAttrs.inputType = EDITOR_INPUT_TYPE
        // Keeps the IME from replacing this view with its own fullscreen extract editor.
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_FLAG_NO_FULLSCREEN
        // Tells the keyboard which rich content the receive-content listener takes, and routes its
        // commitContent to that listener.
        EditorInfoCompat.setContentMimeTypes(outAttrs, ViewCompat.getOnReceiveContentMimeTypes(this))
        return InputConnectionCompat.createWrapper(this, PMInputConnection(this), outAttrs)
    }

    /** An [InputConnection] that routes IME commits to PM edits instead of the underlying text. */
    private inner class PMInputConnection(view: PMEditText) : BaseInputConnection(view, true) {
        /** Chars that the composition in progress put just before the caret. */
        private var composed = 0

        override fun commitText(text: CharSequence, newCursorPosition: Int): Boolean = replaceComposed(text.toString(), composing = false)

        /**
         * Each composing update is applied as a committed string that replaces the previous update,
         * so the editor never holds a composing region of its own; the final commit replaces it too.
         */
        override fun setComposingText(text: CharSequence, newCursorPosition: Int): Boolean = replaceComposed(text.toString(), composing = true)

        override fun finishComposingText(): Boolean {
            composed = 0
            return super.finishComposingText()
        }

        private fun replaceComposed(s: String, composing: Boolean): Boolean {
            val at = selectionStart.coerceAtLeast(0)
            val done = if (composed > 0 && !hasSelection()) replaceSelection((at - composed).coerceAtLeast(0), at, s) else commitString(s)
            composed = if (composing && done) s.length else 0
            return done
        }

        /**
         * A plain one-character backspace maps to a doc edit (joining blocks at a block start). Other
         * lengths delete the chars around the caret from the doc.
         */
        override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean = when {
            hasSelection() -> replaceSelection(selectionStart, selectionEnd, "")
            beforeLength == 1 && afterLength == 0 -> deleteBackward(selectionStart)
            else -> selectionStart.coerceAtLeast(0).let { at -> replaceSelection((at - beforeLength).coerceAtLeast(0), (at + afterLength).coerceAtMost(length()), "") }
        }

        /**
         * Key DOWNs go through the same mapping as onKeyDown, so keys sent by the IME and hardware
         * keys edit the doc the same way.
         */
        override fun sendKeyEvent(event: KeyEvent): Boolean {
            if (event.action == KeyEvent.ACTION_DOWN && handleKeyDown(event)) return true
            // Swallow the handled or any text-producing key's UP so nothing leaks to the base connection.
            if (event.action == KeyEvent.ACTION_UP && isEditKey(event)) return true
            return super.sendKeyEvent(event)
        }
    }

    private companion object {
        const val EDITOR_INPUT_TYPE =
            InputType.TYPE_CLASS_TEXT or
                InputType.TYPE_TEXT_FLAG_MULTI_LINE or
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        // In-doc find-match highlight colors: translucent amber, the active match a stronger orange.
        const val SEARCH_BG = 0x55FFC107.toInt()
        /**
         * The 0xAA alpha is 170 of 255, about 67%; the inactive 0x55 is about 33%.
         */
        const val SEARCH_ACTIVE_BG = 0xAAFF9800.toInt()
    }
}
