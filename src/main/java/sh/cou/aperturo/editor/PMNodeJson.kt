/*
 * Turns ProseMirror-style JSON text into a PMNode tree, mapping malformed node shapes to fallback
 * values instead of throwing. decode parses with a lenient Json instance, then fromElement
 * recurses through each "content" array, using markFrom for marks and attrsFrom for attributes.
 * decodeForEditing then applies seedForEditing.
 */
package sh.cou.aperturo.editor

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull

/** Decode a ProseMirror doc JSON ({type:doc,content:[…]}) into a PMNode tree. */
object PMNodeJson {
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    // Block types that count as editable; a doc without any of them gets an empty
    // paragraph appended by seedForEditing.
    private val EDITABLE_BLOCK_TYPES = setOf(
        "paragraph", "heading", "codeBlock", "blockquote", "bulletList", "orderedList",
        "callout", "collapsible", "accordion"
    )

    fun decode(jsonString: String): PMNode =
        fromElement(json.parseToJsonElement(jsonString))

    /** Decodes [jsonString] like [decode], then passes the result through [seedForEditing]. */
    fun decodeForEditing(jsonString: String): PMNode = seedForEditing(decode(jsonString))

    /**
     * When a `doc` node has no editable block child, returns a copy with one empty
     * paragraph appended; any other node is returned unchanged.
     */
    fun seedForEditing(doc: PMNode): PMNode {
        if (doc.type != "doc") return doc
        // Only direct children are checked, so a doc holding just a table with nested paragraphs
        // still gets a paragraph appended, as does an empty doc.
        if (doc.content.any { it.type in EDITABLE_BLOCK_TYPES }) return doc

        // copy leaves the input node untouched; the paragraph goes after any existing children.
        return doc.copy(content = doc.content + PMNode("paragraph"))
    }

    private fun fromElement(el: JsonElement): PMNode {
        // Non-object elements become "unknown" nodes rather than being dropped, so child counts
        // match the JSON array.
        val obj = el as? JsonObject
            ?: return PMNode(type = "unknown")
        // A missing, null or non-primitive type yields "unknown"; a numeric type such as 3 becomes
        // "3".
        val type = (obj["type"] as? JsonPrimitive)?.contentOrNullSafe ?: "unknown"
        val children = (obj["content"] as? JsonArray)?.map { fromElement(it) } ?: emptyList()
        // Text is kept only when it is a JSON string, so "text": 5 gives null.
        val text = (obj["text"] as? JsonPrimitive)?.takeIf { it.isString }?.content
        val marks = (obj["marks"] as? JsonArray)?.mapNotNull { markFrom(it) } ?: emptyList()
        val attrs = (obj["attrs"] as? JsonObject)?.let { attrsFrom(it) } ?: emptyMap()
        return PMNode(
            type = type,
            content = children,
            text = text,
            marks = marks,
            attrs = attrs
        )
    }

    private fun markFrom(el: JsonElement): PMMark? {
        val obj = el as? JsonObject ?: return null
        val type = (obj["type"] as? JsonPrimitive)?.contentOrNullSafe ?: return null
        var mAttrs: PMMarkAttrs? = null
        val a = obj["attrs"] as? JsonObject
        if (a != null) {
            // Only href, target and rel are read; an empty attrs object still yields a PMMarkAttrs
            // with all three null.
            mAttrs = PMMarkAttrs(
                href = (a["href"] as? JsonPrimitive)?.contentOrNullSafe,
                target = (a["target"] as? JsonPrimitive)?.contentOrNullSafe,
                rel = (a["rel"] as? JsonPrimitive)?.contentOrNullSafe
            )
        }
        return PMMark(type = type, attrs = mAttrs)
    }

    private fun attrsFrom(obj: JsonObject): Map<String, Any?> {
        val out = LinkedHashMap<String, Any?>(obj.size)
        for ((k, v) in obj) {
            out[k] = primitiveToAny(v)
        }
        return out
    }

    private fun primitiveToAny(el: JsonElement): Any? {
        return when (el) {
            is JsonNull -> null
            is JsonPrimitive -> if (el.isString) el.content else el.booleanOrNull ?: el.longOrNull ?: el.doubleOrNull ?: el.content
            else -> el.toString()
        }
    }

    private val JsonPrimitive.contentOrNullSafe: String?
        get() = if (this is JsonNull) null else content
}
