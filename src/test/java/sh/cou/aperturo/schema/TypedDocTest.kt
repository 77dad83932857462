/*
 * Checks that projectTypedDoc turns a raw row's JSON into a typed doc whose meta is decoded into
 * the requested meta class. It returns null, and does not throw, when the requested type differs
 * from the row's type or when the row cannot be decoded.
 */
package sh.cou.aperturo.schema

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class TypedDocTest {
    /**
     * The unknown top-level key extra is present, and the projection below still succeeds.
     */
    private val row = """{"id":"k1","label":"Board","order":2.5,"type":"kanban","extra":1,
        "meta":{"color":"#f00","tags":["x"],"kanbanColumnWidth":"wide","kanbanShowCover":true,"__schemaVersion":3}}"""

    @Test
    fun projectsATypedRow() {
        val doc = projectTypedDoc<KanbanMeta>(row, "kanban")!!
        assertEquals(listOf("k1", "Board", "kanban"), listOf(doc.id, doc.label, doc.docType))
        assertEquals(KanbanKanbanColumnWidth.WIDE, doc.meta.kanbanColumnWidth)
        assertEquals(listOf("x"), doc.meta.tags)
        assertEquals(3L, doc.meta.__schemaVersion)
        // Enum values come from their display strings: "wide" becomes WIDE and "stacked bar"
        // becomes STACKED_BAR.
        assertEquals(
            ChartChartType.STACKED_BAR,
            projectTypedDoc<ChartMeta>("""{"id":"c","label":"C","order":0,"type":"chart","meta":{"chartType":"stacked bar"}}""", "chart")!!.meta.chartType,
        )
    }

    @Test
    fun mismatchedOrBrokenRowsGiveNull() {
        assertNull(projectTypedDoc<KanbanMeta>(row, "chart"))
        // An enum string with no matching constant fails the whole projection.
        assertNull(projectTypedDoc<KanbanMeta>(row.replace("\"wide\"", "\"huge\""), "kanban"))
        // A row with no type field gives null.
        assertNull(projectTypedDoc<KanbanMeta>("""{"id":"k1","label":"B","order":1,"meta":{}}""", "kanban"))
        // A non-object row also gives null.
        assertNull(projectTypedDoc<KanbanMeta>("[1]", "kanban"))
    }
}
