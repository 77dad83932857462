package sh.cou.aperturo.app

import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.put

// Every structured property the frontmatter panel presents, in its canonical
// display/add-menu order. The array of *present* kinds is persisted as
// meta.propertyOrder.
enum class PropertyKind(val wire: String, val displayName: String, val icon: String) {
    Icon("icon", "Icon", "smile-plus"),
    Kind("kind", "Kind", "shapes"),
    Priority("priority", "Priority", "flame"),
    Status("status", "Status", "circle-check"),
    Place("place", "Location", "map-pinned"),
    Date("date", "Date", "calendar"),
    Time("time", "Time", "clock"),
    Deadline("deadline", "Due date", "alarm-clock"),
    AllDay("allDay", "All-day", "sun"),
    Reminder("reminder", "Reminder", "bell-ring"),
    Source("source", "Link", "link"),
    /**
     * The wire name joins both meta keys and is only stored in propertyOrder; it is never a key in
     * meta itself.
     */
    DomainCluster("domain,cluster", "Domain & cluster", "brain");

    // Whether this kind has any value set in meta.
    fun isPresent(meta: JsonObject): Boolean = when (this) {
        Icon -> meta.has("icon")
        Kind -> meta.has("kind")
        Priority -> meta.has("priority")
        Status -> meta.has("status")
        // placeRef alone also counts as a set location, so clearPatch nulls both keys.
        Place -> meta.has("place") || meta.has("placeRef")
        Date -> meta.has("date")
        Time -> meta.has("time")
        Deadline -> meta.has("deadline")
        AllDay -> meta.has("allDay")
        Reminder -> meta.has("reminder")
        Source -> meta.has("source")
        DomainCluster -> meta.has("domain") || meta.has("cluster")
    }

    // Sensible starting values when added; every key in the map is written
    // into the patch.
    fun defaultPatch(): JsonObject = when (this) {
        Icon -> buildJsonObject { put("icon", "star") }
        Kind -> buildJsonObject { put("kind", "task") }
        // Zero shows as "None" in priorityLabel.
        Priority -> buildJsonObject { put("priority", 0) }
        Status -> buildJsonObject { put("status", "todo") }
        Place -> buildJsonObject { put("place", "") }
        Date -> buildJsonObject { put("date", today()) }
        Time -> buildJsonObject { put("time", "09:00") }
        Deadline -> buildJsonObject { put("deadline", today()) }
        AllDay -> buildJsonObject { put("allDay", false) }
        Reminder -> buildJsonObject { put("reminder", nowIso()) }
        Source -> buildJsonObject { put("source", "") }
        // Both start as null, so this kind counts as present only once a domain or cluster is set.
        DomainCluster -> buildJsonObject {
            put("domain", null)
            put("cluster", null)
        }
    }

    // All value keys to null on removal.
    fun clearPatch(): JsonObject = when (this) {
        Icon -> buildJsonObject { put("icon", null) }
        Kind -> buildJsonObject { put("kind", null) }
        Priority -> buildJsonObject { put("priority", null) }
        Status -> buildJsonObject { put("status", null) }
        Place -> buildJsonObject {
            put("place", null)
            put("placeRef", null)
        }
        Date -> buildJsonObject { put("date", null) }
        Time -> buildJsonObject { put("time", null) }
        Deadline -> buildJsonObject { put("deadline", null) }
        AllDay -> buildJsonObject { put("allDay", null) }
        Reminder -> buildJsonObject { put("reminder", null) }
        Source -> buildJsonObject { put("source", null) }
        DomainCluster -> buildJsonObject {
            put("domain", null)
            put("cluster", null)
        }
    }

    // Canonical display/add order.
    companion object {
        val displayOrder = listOf(
            Icon, Kind, Priority, Status, Place, Date, Time, Deadline, AllDay,
            Reminder, Source, DomainCluster,
        )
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
