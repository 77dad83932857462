/*
 * Shows and edits one cell of JSON table metadata, picking an editor from the key or, failing
 * that, from the shape of the value. tableCellType chooses the kind, cellDisplay turns a value
 * into its read-only text, and TableMetaCell shows either a direct control (checkbox, priority
 * menu, star row, date dialog) or hands text and tags to EditableTextCell. Editors build a new
 * JsonElement from the input and pass it to onWrite. The shown value comes only from the value
 * parameter, so a cell changes on screen only after its caller supplies the new value.
 */
package sh.cou.aperturo.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import sh.cou.aperturo.design.LucideGlyph
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

/**
 * Editable cells for table metadata columns. Each cell derives its type from the
 * key and value and writes back through a typed [JsonElement]: numbers stay
 * numbers, strings stay strings.
 */

internal fun tableCellType(key: String, value: JsonElement?): TableCellType {
    // Known keys win over the value's shape, so "rating" is a RATING cell even when its stored
    // value is a string.
    when (key) {
        "datetimeStart", "datetimeEnd" -> return TableCellType.DATETIME
        "dateStart", "dateEnd" -> return TableCellType.DATE
        "email", "phone", "url" -> return TableCellType.URL
        "rating" -> return TableCellType.RATING
        "tags" -> return TableCellType.TAGS
        "number" -> return TableCellType.NUMBER
        "priority" -> return TableCellType.PRIORITY
        "status" -> return TableCellType.STATUS
        "checked" -> return TableCellType.CHECKBOX
        "taskProgress" -> return TableCellType.NUMBER
    }
    // JsonNull is also a JsonPrimitive, but it is not a string and has no boolean or number form,
    // so a null value falls through to TEXT.
    val prim = value as? JsonPrimitive
    when {
        value is JsonArray -> return TableCellType.TAGS
        // The isString check keeps a quoted "true" or "5" as TEXT; only bare JSON true/false or
        // numbers pick CHECKBOX or NUMBER.
        prim != null && !prim.isString && prim.booleanOrNull != null -> return TableCellType.CHECKBOX
        prim != null && !prim.isString && prim.doubleOrNull != null -> return TableCellType.NUMBER
        else -> return TableCellType.TEXT
    }
}

/** Humanize a camelCase / snake_case metadata key for display. */
fun humanizeKey(key: String): String {
    // Underscores and hyphens become spaces, and a space is put before each capital unless it
    // starts the key or follows a space; for example "my_keyName" becomes "my key Name".
    val spaced = buildString {
        for ((i, ch) in key.withIndex()) {
            when {
                ch == '-' || ch == '_' -> append(' ')
                ch.isUpperCase() && i > 0 && lastOrNull() != ' ' -> { append(' '); append(ch) }
                else -> append(ch)
            }
        }
    }
    // Splitting and dropping empty pieces collapses repeated separators, so "a__b" gives "A B";
    // each word then gets a capital first letter, so "my key Name" becomes "My Key Name".
    return spaced.split(' ').filter { it.isNotEmpty() }.joinToString(" ") {
        it.replaceFirstChar { c -> c.uppercase() }
    }
}

/**
 * Returns null for numbers, booleans and JsonNull, so only quoted JSON strings count as text here.
 */
private fun JsonElement?.asStringOrNull(): String? = (this as? JsonPrimitive)?.takeIf { it.isString }?.contentOrNull
private fun JsonElement?.asDoubleOrNull(): Double? = (this as? JsonPrimitive)?.doubleOrNull
private fun JsonElement?.asIntOrNull(): Int? = (this as? JsonPrimitive)?.intOrNull
private fun JsonElement?.asBooleanOrNull(): Boolean? = (this as? JsonPrimitive)?.booleanOrNull

/**
 * Keeps the content of each primitive entry, so numbers become their text; JsonNull entries and
 * nested arrays or objects are dropped, and a non-array gives an empty list.
 */
private fun JsonElement?.tags(): List<String> =
    (this as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull } ?: emptyList()

/** The display string for [value] in a [type] cell ("—" when empty). */
private fun cellDisplay(type: TableCellType, key: String, value: JsonElement?): String {
    // This check runs before the type switch, so every type shows the placeholder for a missing or
    // null value.
    if (value == null || value is JsonNull) return "\u2014"
    return when (type) {
        TableCellType.TAGS -> value.tags().joinToString(", ").ifEmpty { "\u2014" }
        // A value that is not an integer, or a level that priorityLabel gives null for, shows the
        // placeholder.
        TableCellType.PRIORITY -> value.asIntOrNull()?.let { priorityLabel(it) ?: "\u2014" } ?: "\u2014"
        // The rating is cut to a whole number and held to 0..5, with one glyph per point: 3.7
        // shows three, and 0 or below shows the placeholder.
        TableCellType.RATING -> value.asDoubleOrNull()?.let { if (it <= 0.0) "\u2014" else "\u2605".repeat(it.toInt().coerceIn(0, 5)) } ?: "\u2014"
        TableCellType.DATE -> value.asStringOrNull()?.let { prettifyDate(it) ?: "\u2014" } ?: "\u2014"
        TableCellType.DATETIME -> value.asStringOrNull()?.let { prettifyDateTime(it) ?: "\u2014" } ?: "\u2014"
        TableCellType.NUMBER -> {
            val n = value.asDoubleOrNull() ?: return "\u2014"
            // Whole numbers drop their ".0": 3.0 shows "3" and 2.5 shows "2.5"; taskProgress 40.0
            // then shows "40%".
            val s = if (n == n.toLong().toDouble()) n.toLong().toString() else n.toString()
            if (key == "taskProgress") "$s%" else s
        }
        else -> value.asStringOrNull()?.takeIf { it.isNotBlank() } ?: "\u2014"
    }
}

/** Renders one editable table cell of [width] by [height]. [onWrite] receives the new typed value. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TableMetaCell(
    key: String,
    value: JsonElement?,
    width: Dp,
    height: Dp,
    onWrite: (JsonElement) -> Unit,
) {
    // The type is worked out again only when key or value changes, not on every recomposition.
    val type = remember(key, value) { tableCellType(key, value) }
    Box(
        modifier = Modifier.width(width).height(height).padding(horizontal = 12.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        when (type) {
            TableCellType.CHECKBOX -> {
                // A missing or non-boolean value counts as unchecked, so the first click writes
                // true.
                val checked = value.asBooleanOrNull() ?: false
                Box(
                    modifier = Modifier.clickable { onWrite(JsonPrimitive(!checked)) },
                    contentAlignment = Alignment.TopStart
                ) {
                    LucideGlyph(
                        if (checked) "square-check" else "minus",
                        if (checked) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                        18.dp,
                    )
                }
            }

            TableCellType.PRIORITY -> {
                var open by remember { mutableStateOf(false) }
                // The menu's position is the written level: picking "High" writes 3, and a missing
                // or non-integer value counts as level 0.
                val level = value.asIntOrNull() ?: 0
                Box(contentAlignment = Alignment.TopStart) {
                    Text(
                        priorityLabel(level),
                        modifier = Modifier.clickable { open = true },
                        color = if (level == 0) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
                        listOf("None", "Low", "Medium", "High", "Urgent").forEachIndexed { n, label ->
                            DropdownMenuItem(
                                text = { Text(label) },
                                onClick = { open = false; onWrite(JsonPrimitive(n)) },
                            )
                        }
                    }
                }
            }

            TableCellType.RATING -> {
                // A fractional rating is cut down, so 3.9 fills stars 1 to 3, and clicking star 3
                // then clears it.
                val current = (value.asDoubleOrNull() ?: 0.0).toInt()
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    for (n in 1..5) {
                        Box(
                            modifier = Modifier.clickable {
                                // Click the current rating to clear, else set to n.
                                onWrite(JsonPrimitive(if (current == n) 0.0 else n.toDouble()))
                            },
                            contentAlignment = Alignment.TopStart
                        ) {
                            LucideGlyph(
                                "star",
                                if (n <= current) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant,
                                14.dp,
                            )
                        }
                    }
                }
            }

            TableCellType.DATE, TableCellType.DATETIME -> {
                var open by remember { mutableStateOf(false) }
                val label = cellDisplay(type, key, value)
                Text(
                    label,
                    modifier = Modifier.clickable { open = true },
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodySmall,
                )
                if (open) {
                    // Only the first ten characters are parsed, so a value with a time after its
                    // yyyy-MM-dd date still opens on that date; a value that will not parse opens
                    // the picker with no selection.
                    val initialMillis = value.asStringOrNull()?.let {
                        runCatching {
                            LocalDate.parse(it.take(10)).atStartOfDay(ZoneOffset.UTC)
                                .toInstant().toEpochMilli()
                        }.getOrNull()
                    }
                    // The state is made inside the open branch, so each opening starts again from
                    // the current stored value.
                    val picker = rememberDatePickerState(initialSelectedDateMillis = initialMillis)
                    // UTC is used both to turn the stored date into millis and back, so the picked
                    // day is written as the same calendar day whatever the device zone.
                    DatePickerDialog(
                        onDismissRequest = { open = false },
                        confirmButton = {
                            TextButton(onClick = {
                                open = false
                                picker.selectedDateMillis?.let { millis ->
                                    val iso = Instant.ofEpochMilli(millis)
                                        .atZone(ZoneOffset.UTC).toLocalDate().toString()
                                    // A DATETIME cell also gets a date-only yyyy-MM-dd string
                                    // here; confirming with no day selected closes the dialog and
                                    // writes nothing.
                                    onWrite(JsonPrimitive(iso))
                                }
                            }) { Text("OK") }
                        },
                        dismissButton = { TextButton(onClick = { open = false; onWrite(JsonNull) }) { Text("Clear") } },
                    ) { DatePicker(state = picker) }
                }
            }

            TableCellType.TAGS -> {
                // The editor starts from the joined tags while the read view uses cellDisplay, so
                // an empty list shows the placeholder but edits as an empty field.
                val joined = value.tags().joinToString(", ")
                // Text is split on commas, trimmed, and empty pieces are dropped: " a, ,b " writes
                // ["a","b"], and clearing the field writes an empty array.
                EditableTextCell(
                    initial = joined,
                    display = cellDisplay(type, key, value),
                    number = false,
                    commit = { text ->
                        val parsed = text.split(",").map { it.trim() }.filter { it.isNotEmpty() }.map { JsonPrimitive(it) }
                        onWrite(JsonArray(parsed))
                    },
                )
            }

            else -> {
                val isNumber = type == TableCellType.NUMBER
                // A number is formatted the same way as in cellDisplay, so 4.0 edits as "4" and an
                // unchanged draft commits nothing.
                val init = when {
                    value.asStringOrNull() != null -> value.asStringOrNull()!!
                    value.asDoubleOrNull() != null -> value.asDoubleOrNull()!!.let { if (it == it.toLong().toDouble()) it.toLong().toString() else it.toString() }
                    else -> ""
                }
                // Text-like cells such as URL, STATUS and TEXT write the trimmed input as a JSON
                // string.
                EditableTextCell(
                    initial = init,
                    display = cellDisplay(type, key, value),
                    number = isNumber,
                    commit = { text ->
                        // An emptied number cell is cleared; text that is no number writes nothing,
                        // so the stored number stays.
                        if (!isNumber) onWrite(JsonPrimitive(text.trim()))
                        else if (text.isBlank()) onWrite(JsonNull)
                        else text.trim().toDoubleOrNull()?.let { onWrite(JsonPrimitive(it)) }
                    },
                )
            }
        }
    }
}

/** Read-display until clicked, then an inline text field; commit on blur/Done. */
@Composable
private fun EditableTextCell(
    initial: String,
    display: String,
    number: Boolean,
    commit: (String) -> Unit,
) {
    // Keying both states on initial drops any open edit and draft when the stored value changes,
    // for example after a commit is written back.
    var editing by remember(initial) { mutableStateOf(false) }
    var draft by remember(initial) { mutableStateOf(initial) }
    fun done() {
        // onDone and the focus loss that follows both call done; this guard lets only the first
        // one commit.
        if (!editing) return
        editing = false
        // An unchanged draft commits nothing, so opening and leaving a cell does not write.
        if (draft != initial) commit(draft)
    }
    if (!editing) {
        // The click resets the draft to the stored value, so text left from an earlier edit is not
        // reused.
        Text(
            display,
            modifier = Modifier.fillMaxWidth().clickable { draft = initial; editing = true },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodySmall,
        )
    } else {
        // Both states live only in the editing branch, so they start fresh each time editing
        // begins.
        val focus = remember { FocusRequester() }
        var hadFocus by remember { mutableStateOf(false) }
        BasicTextField(
            value = draft,
            onValueChange = { draft = it },
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f))
                .padding(horizontal = 4.dp, vertical = 4.dp)
                .focusRequester(focus)
                .onFocusChanged { state ->
                    if (state.isFocused) {
                        // onFocusChanged reports an unfocused state before the requested focus
                        // arrives; without this flag that first report would call done and close
                        // the editor at once.
                        hadFocus = true
                    } else if (hadFocus) {
                        done()
                    }
                },
            textStyle = MaterialTheme.typography.bodySmall.copy(color = MaterialTheme.colorScheme.onSurface),
            keyboardOptions = KeyboardOptions(
                keyboardType = if (number) KeyboardType.Number else KeyboardType.Text,
                imeAction = ImeAction.Done,
            ),
            keyboardActions = KeyboardActions(onDone = { done() }),
            singleLine = true,
            cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
        )
        // Keyed on Unit, this runs once each time the editing branch is entered, so the field
        // takes focus and the keyboard can open without a second tap.
        LaunchedEffect(Unit) { focus.requestFocus() }
    }
}
