/*
 * Checks the JSON patch builders for page properties. It covers adding a property, clearing it,
 * and moving it within the stored propertyOrder. It also checks how the properties present in a
 * page's meta are ordered for a page type.
 */
package sh.cou.aperturo.app

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Test

class PropertyKindPatchTest {
    private fun obj(s: String): JsonObject = Json.parseToJsonElement(s).jsonObject

    @Test
    fun addAndClearPatchesSeedNullAndKeepPropertyOrder() {
        val meta = obj("""{"status":"doing","propertyOrder":["status"]}""")
        // Adding TAGS seeds an empty array under its key and appends the key after the existing
        // order.
        val add = obj(addPropertyPatch(meta, PropertyKind.TAGS))
        assertEquals(JsonArray(emptyList()), add["tags"])
        assertEquals(listOf("status", "tags"), add.strList("propertyOrder"))
        // Clearing writes an explicit null rather than dropping the key, and removes the key from
        // propertyOrder.
        val clear = obj(clearPropertyPatch(meta, PropertyKind.STATUS))
        assertEquals(JsonNull, clear["status"])
        assertEquals(emptyList<String>(), clear.strList("propertyOrder"))
    }

    @Test
    fun presentKindsFollowStoredOrderThenPageTypeAndMoveClamps() {
        val meta = obj("""{"color":"#3B82F6","tags":["x"],"priority":2,"propertyOrder":["priority"]}""")
        // Only priority is in the stored order, so it comes first; tags and color follow in the
        // order for the kanban page type.
        assertEquals(
            listOf(PropertyKind.PRIORITY, PropertyKind.TAGS, PropertyKind.COLOR),
            orderedPresentKinds(meta, "kanban"),
        )
        // A delta of -5 is clamped to the first slot. The patch writes the full order, including
        // kinds that were absent from the stored propertyOrder.
        val moved = obj(movePropertyPatch(meta, "kanban", PropertyKind.COLOR, -5)!!)
        assertEquals(listOf("color", "priority", "tags"), moved.strList("propertyOrder"))
    }
}
