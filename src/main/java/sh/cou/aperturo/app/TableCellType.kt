/*
 * Enumerates ten table cell kinds, from plain text to status and URL.
 */
package sh.cou.aperturo.app

internal enum class TableCellType {
    TEXT, NUMBER, CHECKBOX, RATING, PRIORITY, DATE, DATETIME, TAGS, STATUS, URL,
}
