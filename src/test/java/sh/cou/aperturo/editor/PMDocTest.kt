package sh.cou.aperturo.editor

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Decoding a doc's ProseMirror JSON, editing the tree, and mapping text offsets to PM positions. */
class PMDocTest {
    private val json = """{"type":"doc","content":[
      {"type":"heading","attrs":{"level":2},"content":[{"type":"text","text":"Title"}]},
      {"type":"paragraph","content":[{"type":"text","text":"Hi "},{"type":"text","marks":[{"type":"bold"}],"text":"bold"},
        {"type":"mention","attrs":{"label":"ann","id":null}},{"type":"text","text":"😀x"}]},
      {"type":"bulletList","content":[
        {"type":"listItem","content":[{"type":"paragraph","content":[{"type":"text","text":"one"}]}]},
        {"type":"listItem","content":[{"type":"paragraph","content":[{"type":"text","text":"two"}]}]}]},
      {"type":"codeBlock","attrs":{"language":null},"content":[{"type":"text","text":"x=1"}]}]}"""
    private val doc = PMNodeJson.decodeForEditing(json)

    private fun PMNode.plain(): String = text ?: content.joinToString("") { it.plain() }

    @Test
    fun decodesJsonAndAppliesEditOps() {
        assertEquals(listOf(7, 12, 16, 5), doc.content.map { it.nodeSize })
        assertEquals(2L, doc.content[0].attrs["level"])
        assertEquals(listOf("bold"), doc.content[1].content[1].marks.map { it.type })
        // A JSON null attribute is kept as a null value.
        assertEquals(true, doc.content[1].content[2].attrs.containsKey("id"))

        // Typing inside the bold run stays bold and joins it.
        val typed = doc.applyingTextInput(listOf(1), 5, 0, "X")!!
        assertEquals("boXld", typed.content[1].content[1].text)
        assertEquals("Hi boXld😀x", typed.content[1].plain())

        val split = doc.applyingSplitBlock(0, 2)!!
        assertEquals(listOf("heading", "paragraph"), split.content.take(2).map { it.type })
        assertEquals("Title", split.applyingJoinBackward(1)!!.content[0].plain())

        val items = doc.applyingSplitListItem(listOf(2, 0, 0), 1)!!.content[2].content
        assertEquals(listOf("o", "ne", "two"), items.map { it.plain() })
        val joined = doc.applyingSplitListItem(listOf(2, 0, 0), 1)!!.applyingJoinListItem(listOf(2, 1, 0))!!
        assertEquals(listOf("one", "two"), joined.content[2].content.map { it.plain() })

        // Joined after the list, the code block's text lands in the list's last item.
        assertEquals(listOf("one", "twox=1"), doc.applyingJoinBackward(3)!!.content[2].content.map { it.plain() })
        // An item joined into the one before it brings its nested list along.
        val nested = PMNodeJson.decodeForEditing("""{"type":"doc","content":[{"type":"bulletList","content":[
          {"type":"listItem","content":[{"type":"paragraph","content":[{"type":"text","text":"one"}]}]},
          {"type":"listItem","content":[{"type":"paragraph","content":[{"type":"text","text":"two"}]},
            {"type":"bulletList","content":[{"type":"listItem","content":[{"type":"paragraph","content":[{"type":"text","text":"sub"}]}]}]}]}]}]}""")
        assertEquals(listOf("onetwo", "sub"), nested.applyingJoinListItem(listOf(0, 1, 0))!!.content[0].content[0].content.map { it.plain() })

        // A callout (paragraphs inside) takes no text, split or cross-block replace by its index.
        val callout = PMNodeJson.decodeForEditing("""{"type":"doc","content":[{"type":"paragraph","content":[{"type":"text","text":"ab"}]},
          {"type":"callout","content":[{"type":"paragraph","content":[{"type":"text","text":"hello"}]}]}]}""")
        assertNull(callout.applyingTextInput(listOf(1), 0, 0, "x"))
        assertNull(callout.applyingSplitBlock(1, 2))
        assertNull(callout.applyingMultiBlockReplace(0, 1, 1, 2, ""))

        val merged = doc.applyingMultiBlockReplace(0, 2, 1, 3, "Z")!!
        assertEquals("TiZbold😀x", merged.content[0].plain())
        assertEquals(3, merged.content.size)

        // Seeding only adds a paragraph to a doc without an editable block.
        assertEquals(listOf("horizontalRule", "paragraph"),
            PMNodeJson.decodeForEditing("""{"type":"doc","content":[{"type":"horizontalRule"}]}""").content.map { it.type })
    }

    @Test
    fun mapsTextOffsetsToDocPositions() {
        val out = PMRenderer().render(doc)
        assertEquals("Title\nHi bold\uFFFC😀x\n•\tone\n•\ttwo\nx=1", out.text)
        val map = out.positionMap
        assertEquals(40u, map.pmDocSize)
        // 'x' after the emoji: the emoji is two UTF-16 units but one PM position.
        assertEquals(17u, map.pmPositionForCharOffset(16, out.text))
        assertEquals(16, map.charOffsetForPmPosition(17u, out.text))
        // Just after the mention atom.
        assertEquals(16u, map.pmPositionForCharOffset(14, out.text))
        // List items: content starts after the "•\t" marker, inside listItem > paragraph.
        assertEquals(22u, map.pmPositionForCharOffset(20, out.text))
        assertEquals(22u, map.pmPositionForCharOffset(18, out.text))
        assertEquals(29u, map.pmPositionForCharOffset(26, out.text))
        assertEquals(26, map.charOffsetForPmPosition(29u, out.text))
        assertEquals(listOf(2, 1, 0), map.blockForCharOffset(27)!!.first.editPath)
        // Inside a rule that is not the last block: the rule's end, which maps back to the rule.
        val ruled = PMRenderer().render(PMNodeJson.decodeForEditing("""{"type":"doc","content":[{"type":"horizontalRule"},{"type":"paragraph"}]}"""))
        assertEquals(1u, ruled.positionMap.pmPositionForCharOffset(3, ruled.text))
        assertEquals(0, ruled.positionMap.charOffsetForPmPosition(1u, ruled.text))

        assertEquals(EditOp.TextInput(listOf(1), 0, 2, "Z"), classifyReplace(map, out.text, 8, 6, "Z"))
        assertEquals(EditOp.MultiBlockReplace(0, 2, 1, 3, "Z"), classifyReplace(map, out.text, 2, 9, "Z"))
        // Across a paragraph and a list item there is no single op.
        assertNull(classifyReplace(map, out.text, 8, 21, ""))
    }

    @Test
    fun inDocSearchFindsCaseInsensitiveMatchesAndWraps() {
        assertEquals(listOf(1..2, 3..4, 8..9), DocSearch.findMatches("Banana bAnd", "AN"))
        assertEquals(listOf(0..1, 2..3), DocSearch.findMatches("aaaa", "aa"))
        assertEquals(emptyList<IntRange>(), DocSearch.findMatches("Banana", "a"))
        assertEquals(4, DocSearch.wrapIndex(-1, 5))
        assertEquals(0, DocSearch.wrapIndex(5, 5))
        assertNull(DocSearch.wrapIndex(0, 0))
    }

    @Test
    fun markdownShortcutsNeedAnExactPrefixAndASpace() {
        assertEquals(MarkdownTrigger("setHeading", "3", 3), detectMarkdownTrigger("###", " "))
        assertNull(detectMarkdownTrigger("#######", " "))
        assertNull(detectMarkdownTrigger("#", "x"))
        assertEquals(MarkdownTrigger("toggleOrderedList", null, 3), detectMarkdownTrigger("12.", " "))
        assertEquals(MarkdownTrigger("toggleBulletList", null, 1), detectMarkdownTrigger("*", " "))
        assertNull(detectMarkdownTrigger("a.", " "))
    }
}
