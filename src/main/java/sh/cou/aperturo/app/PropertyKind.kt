package sh.cou.aperturo.app

import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * The 18 property kinds an Aperturo event can carry, each with the
 * wire key it is stored under:
 *
 *   appearance: color, icon
 *   date / time: dateRange, dateSingle, datetimeRange, timeRange
 *   label: tags
 *   state: checked, priority, status, rating
 *   contact: url, email, phone
 *   content: number, subtitle, note
 *   system: taskProgress
 */
enum class PropertyKind(
    val wire: String,
    val label: String,
    val icon: String,
) {
    COLOR("color", "Color", "palette"),
    ICON("icon", "Icon", "shapes"),

    DATE_RANGE("dateRange", "Date Range", "calendar-range"),
    DATE_SINGLE("dateSingle", "Date", "calendar"),
    DATETIME_RANGE("datetimeRange", "When", "calendar-clock"),
    TIME_RANGE("timeRange", "Time Range", "clock"),

    TAGS("tags", "Tags", "tag"),

    CHECKED("checked", "Done", "square-check"),
    PRIORITY("priority", "Priority", "flag"),
    STATUS("status", "Status", "circle-dot"),
    RATING("rating", "Rating", "star"),

    URL("url", "URL", "link"),
    EMAIL("email", "Email", "mail"),
    PHONE("phone", "Phone", "phone"),

    NUMBER("number", "Number", "hash"),
    SUBTITLE("subtitle", "Subtitle", "text"),
    NOTE("note", "Note", "sticky-note"),

    TASK_PROGRESS("taskProgress", "Progress", "gauge"),
    ;

    /**
     * True when [meta] has any data for this kind in the sub-object.
     * Null text fields count as empty, ratings are present even at 0,
     * a time range counts as long as either side is set, etc.
     *
     * Note the dateRange vs dateSingle distinction: a "dateRange" chip
     * shows when BOTH dateStart AND dateEnd are set; a "dateSingle"
     * chip shows when only dateStart is set (no end date).
     */
    fun isPresent(meta: JsonObject): Boolean = when (this) {
        COLOR -> !meta.str("color").isNullOrEmpty()
        ICON -> !meta.str("icon").isNullOrEmpty()
        DATE_RANGE -> meta.has("dateStart") && meta.has("dateEnd")
        // The missing dateEnd keeps this and DATE_RANGE mutually exclusive, so one sub-object
        // never shows both date chips.
        DATE_SINGLE -> meta.has("dateStart") && !meta.has("dateEnd")
        DATETIME_RANGE -> meta.has("datetimeStart")
        // Either side alone counts; the preview then shows "?" for the missing side, e.g. "09:00 →
        // ?".
        TIME_RANGE -> meta.has("timeStart") || meta.has("timeEnd")
        TAGS -> meta["tags"] is JsonArray && (meta["tags"] as JsonArray).isNotEmpty()
        // jsonPrimitive throws if "checked" holds an array or object; a string or number gives a
        // null boolean and counts as absent.
        CHECKED -> meta["checked"]?.jsonPrimitive?.booleanOrNull != null
        PRIORITY -> meta.has("priority")
        STATUS -> !meta.str("status").isNullOrEmpty()
        RATING -> meta.has("rating")
        URL -> !meta.str("url").isNullOrEmpty()
        EMAIL -> !meta.str("email").isNullOrEmpty()
        PHONE -> !meta.str("phone").isNullOrEmpty()
        NUMBER -> meta.has("number")
        SUBTITLE -> !meta.str("subtitle").isNullOrEmpty()
        NOTE -> !meta.str("note").isNullOrEmpty()
        TASK_PROGRESS -> meta.has("taskProgress")
    }

    /**
     * Compact human-readable summary of the value. Returns null when
     * there is nothing to show as text (color, icon, or missing data).
     */
    fun valuePreview(meta: JsonObject): String? = when (this) {
        // Color and icon have no text preview.
        COLOR -> null
        ICON -> null

        DATE_RANGE -> {
            // Missing or unparseable ends show as "?".
            val s = meta.str("dateStart")?.let { prettifyDate(it) } ?: "?"
            val e = meta.str("dateEnd")?.let { prettifyDate(it) } ?: "?"
            "$s → $e"
        }
        DATE_SINGLE -> meta.str("dateStart")?.let { prettifyDate(it) }
        DATETIME_RANGE -> {
            // Only the start decides presence, so a missing end shows just the start, while a
            // missing start still shows "?".
            val s = meta.str("datetimeStart")?.let { prettifyDateTime(it) } ?: "?"
            val e = meta.str("datetimeEnd")?.let { prettifyDateTime(it) }
            if (e != null) "$s → $e" else s
        }
        TIME_RANGE -> {
            val s = meta.str("timeStart") ?: "?"
            val e = meta.str("timeEnd") ?: "?"
            "$s → $e"
        }
        // Non-primitive entries and JSON nulls are dropped, so an array of only nulls is present
        // per isPresent yet previews as null.
        TAGS -> (meta["tags"] as? JsonArray)?.let { arr ->
            arr.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }
                .joinToString(", ")
                .takeIf { it.isNotEmpty() }
        }
        // Anything but a true boolean, including a missing key, previews as "No".
        CHECKED -> when (meta["checked"]?.jsonPrimitive?.booleanOrNull) {
            true -> "Yes"
            else -> "No"
        }
        PRIORITY -> meta.int("priority")?.let { priorityLabel(it) }
        STATUS -> meta.str("status")
        RATING -> meta.dbl("rating")?.let { r ->
            if (r == r.toLong().toDouble()) "${r.toLong()} / 5" else "%.1f / 5".format(r)
        }
        URL -> meta.str("url")
        EMAIL -> meta.str("email")
        PHONE -> meta.str("phone")
        NUMBER -> meta.dbl("number")?.let { n ->
            val text = if (n == n.toLong().toDouble()) n.toLong().toString() else "$n"
            // A blank or missing unit leaves the bare number.
            meta.str("unit")?.takeIf { it.isNotEmpty() }?.let { "$text $it" } ?: text
        }
        SUBTITLE -> meta.str("subtitle")
        NOTE -> meta.str("note")
        // toInt truncates, so 66.7 shows as "66%".
        TASK_PROGRESS -> meta.dbl("taskProgress")?.let { "${it.toInt()}%" }
    }

    /**
     * Seed patch that gives the field a meaningful initial value, e.g.
     * Checked starts as `false` rather than `null`.
     */
    fun defaultPatch(): JsonObject = buildJsonObject {
        when (this@PropertyKind) {
            COLOR -> put("color", "#3B82F6")
            ICON -> put("icon", "star")
            DATE_RANGE -> {
                put("dateStart", today())
                put("dateEnd", today())
            }
            DATE_SINGLE -> put("dateStart", today())
            DATETIME_RANGE -> {
                put("datetimeStart", nowIso())
                put("datetimeEnd", nowIso())
                // allDay is seeded here and cleared in clearPatch, though neither isPresent nor
                // valuePreview reads it.
                put("allDay", false)
            }
            TIME_RANGE -> {
                put("timeStart", "09:00")
                put("timeEnd", "17:00")
            }
            TAGS -> put("tags", JsonArray(emptyList()))
            CHECKED -> put("checked", false)
            PRIORITY -> put("priority", 0)
            // Text kinds are seeded with "", which isPresent counts as empty, so a freshly added
            // status, url, email, phone, subtitle or note reads as absent until filled. Numeric
            // seeds of 0 do count as present.
            STATUS -> put("status", "")
            RATING -> put("rating", 0)
            URL -> put("url", "")
            EMAIL -> put("email", "")
            PHONE -> put("phone", "")
            NUMBER -> put("number", 0)
            SUBTITLE -> put("subtitle", "")
            NOTE -> put("note", "")
            TASK_PROGRESS -> put("taskProgress", 0)
        }
    }

    /**
     * Build the JSON patch that "removes" this property from the
     * sub-object — every key this kind owns becomes `null`.
     */
    fun clearPatch(): JsonObject = buildJsonObject {
        when (this@PropertyKind) {
            COLOR -> put("color", JsonNull)
            ICON -> put("icon", JsonNull)
            // Clearing either date kind nulls both dateStart and dateEnd, because the two kinds
            // share dateStart and only the presence of dateEnd tells them apart.
            DATE_RANGE, DATE_SINGLE -> {
                put("dateStart", JsonNull)
                put("dateEnd", JsonNull)
            }
            DATETIME_RANGE -> {
                put("datetimeStart", JsonNull)
                put("datetimeEnd", JsonNull)
                put("allDay", JsonNull)
            }
            TIME_RANGE -> {
                put("timeStart", JsonNull)
                put("timeEnd", JsonNull)
            }
            TAGS -> put("tags", JsonNull)
            CHECKED -> put("checked", JsonNull)
            PRIORITY -> put("priority", JsonNull)
            STATUS -> put("status", JsonNull)
            RATING -> put("rating", JsonNull)
            URL -> put("url", JsonNull)
            EMAIL -> put("email", JsonNull)
            PHONE -> put("phone", JsonNull)
            // unit belongs to NUMBER and is cleared with it.
            NUMBER -> {
                put("number", JsonNull)
                put("unit", JsonNull)
            }
            SUBTITLE -> put("subtitle", JsonNull)
            NOTE -> put("note", JsonNull)
            TASK_PROGRESS -> put("taskProgress", JsonNull)
        }
    }

    companion object {
        /** Appearance first, then date/time, then state, then data, then notes. */
        val displayOrder: List<PropertyKind> = listOf(
            COLOR,
            ICON,
            DATETIME_RANGE,
            DATE_RANGE,
            DATE_SINGLE,
            TIME_RANGE,
            STATUS,
            PRIORITY,
            CHECKED,
            TAGS,
            RATING,
            TASK_PROGRESS,
            NUMBER,
            URL,
            EMAIL,
            PHONE,
            SUBTITLE,
            NOTE,
        )

        /**
         * Unknown wire keys yield null rather than throwing.
         */
        fun fromWire(wire: String): PropertyKind? = PropertyKind.entries.firstOrNull { it.wire == wire }
    }
}

// Present kinds sorted by the stored propertyOrder, then the page type's
// suggestions, then the canonical display order.
fun orderedPresentKinds(meta: JsonObject, pageType: String?): List<PropertyKind> {
    val present = PropertyKind.entries.filter { it.isPresent(meta) }
    val order = (meta["propertyOrder"] as? JsonArray)
        ?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull } ?: emptyList()
    val suggested = PageTypeKinds.suggested(pageType)
    return present.sortedWith(
        compareBy<PropertyKind>(
            { order.indexOf(it.wire).let { i -> if (i < 0) Int.MAX_VALUE else i } },
            { suggested.indexOf(it).let { i -> if (i < 0) Int.MAX_VALUE else i } },
            { PropertyKind.displayOrder.indexOf(it) },
        )
    )
}

// Lenient parser for node metaJson: keys this app does not know are skipped.
internal val META_JSON = Json { ignoreUnknownKeys = true }

// True when the key exists and is not JSON null.
fun JsonObject.has(key: String): Boolean {
    // A JSON null counts as absent, which is how clearPatch removes a value.
    val element = this[key]
    return element != null && element !is JsonNull
}

/**
 * Null for numbers and booleans, not just for a missing key.
 */
fun JsonObject.str(key: String): String? =
    (this[key] as? JsonPrimitive)?.takeIf { it.isString }?.contentOrNull

fun JsonObject.dbl(key: String): Double? = (this[key] as? JsonPrimitive)?.doubleOrNull

fun JsonObject.int(key: String): Int? = (this[key] as? JsonPrimitive)?.intOrNull

fun JsonObject.bool(key: String): Boolean? = (this[key] as? JsonPrimitive)?.booleanOrNull

fun JsonObject.strList(key: String): List<String> =
    (this[key] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull } ?: emptyList()

// Patch that seeds the kind's default values and appends it to propertyOrder.
fun addPropertyPatch(meta: JsonObject, kind: PropertyKind): String {
    val order = ((meta["propertyOrder"] as? JsonArray)
        ?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull } ?: emptyList()).toMutableList()
    // A kind already in the list keeps its position, so the order never gains duplicates.
    if (kind.wire !in order) order.add(kind.wire)
    return buildJsonObject {
        for ((key, value) in kind.defaultPatch()) put(key, value)
        put("propertyOrder", JsonArray(order.map { JsonPrimitive(it) }))
    }.toString()
}

// Patch that nulls the kind's values and drops it from propertyOrder, if one is stored.
fun clearPropertyPatch(meta: JsonObject, kind: PropertyKind): String {
    // Without a stored propertyOrder, the patch leaves the key out instead of writing an empty
    // array.
    val order = (meta["propertyOrder"] as? JsonArray)
        ?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }
        ?.filter { it != kind.wire }
    return buildJsonObject {
        for ((key, value) in kind.clearPatch()) put(key, value)
        if (order != null) put("propertyOrder", JsonArray(order.map { JsonPrimitive(it) }))
    }.toString()
}

// Patch moving the kind by delta positions; null when it can't move.
fun movePropertyPatch(meta: JsonObject, pageType: String?, kind: PropertyKind, delta: Int): String? {
    // The patch stores the effective order of present kinds only, so stored entries for absent
    // kinds are dropped.
    val order = orderedPresentKinds(meta, pageType).map { it.wire }.toMutableList()
    val i = order.indexOf(kind.wire)
    if (i < 0) return null
    // The target is clamped to the ends. For example, with [icon, kind, status], moving status by
    // -5 gives j = 0 and the result [status, icon, kind].
    val j = (i + delta).coerceIn(0, order.size - 1)
    if (i == j) return null
    order.removeAt(i)
    order.add(j, kind.wire)
    return buildJsonObject {
        put("propertyOrder", JsonArray(order.map { JsonPrimitive(it) }))
    }.toString()
}

/**
 * Values outside 0..4 show as "P" plus the number, for example 7 gives "P7".
 */
fun priorityLabel(p: Int): String = when (p) {
    0 -> "None"
    1 -> "Low"
    2 -> "Medium"
    3 -> "High"
    4 -> "Urgent"
    else -> "P$p"
}

// Curated Lucide icon names for the picker.
val ICON_SUGGESTIONS = listOf(
    "star", "heart", "bookmark", "flag", "tag", "check", "x", "alert-circle", "info",
    "circle-help", "rocket", "zap", "lightbulb", "calendar", "clock", "timer", "user",
    "users", "user-plus", "folder", "file", "file-text", "image", "video", "music",
    "home", "settings", "search", "filter", "code", "terminal", "database", "globe",
    "map", "compass", "shopping-cart", "credit-card", "gift", "sun", "moon", "cloud",
    "coffee", "bell", "pin", "trophy", "target", "package", "navigation", "send", "mail",
)

/**
 * ISO yyyy-MM-dd in the system default time zone.
 */
private fun today(): String = LocalDate.now().toString()

/**
 * Drops fractional seconds, so the stored reminder has whole seconds and an offset.
 */
private fun nowIso(): String = OffsetDateTime.now().withNano(0).toString()

// Falls back to the raw string when it can't be parsed.
fun prettifyDate(iso: String): String =
    runCatching { LocalDate.parse(iso.take(10)).format(DateTimeFormatter.ofPattern("MMM d, yyyy")) }
        .getOrDefault(iso)

// Tries a full timestamp, then a plain date, then the raw string.
fun prettifyDateTime(iso: String): String =
    runCatching { OffsetDateTime.parse(iso).format(DateTimeFormatter.ofPattern("MMM d, HH:mm")) }
        .getOrElse { runCatching { prettifyDate(iso) }.getOrDefault(iso) }
