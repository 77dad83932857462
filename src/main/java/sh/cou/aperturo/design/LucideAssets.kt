package sh.cou.aperturo.design

import android.content.Context
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * Full Lucide icon set: the [LUCIDE_PATHS] catalog plus a bundled `assets/lucide_icons.json`
 * extension (name to Lucide SVG body). The JSON is loaded by [init]; lookups are cached.
 */
object LucideAssets {

    /**
     * ConcurrentHashMap cannot hold null values, so this sentinel records names already known to
     * have no path data.
     */
    private const val MISS = "\u0000"
    private val cache = ConcurrentHashMap<String, String>()

    /**
     * Readers on other threads see the whole map that init assigns.
     */
    @Volatile
    private var bodies: Map<String, String> = emptyMap()

    /** Loads the bundled SVG bodies once; failures leave only the [LUCIDE_PATHS] catalog. */
    fun init(context: Context) {
        // An empty map means no load has succeeded yet, so a failed or empty JSON is read again on
        // each call.
        if (bodies.isNotEmpty()) return
        runCatching {
            val json = context.assets.open("lucide_icons.json").bufferedReader().use { it.readText() }
            val obj = JSONObject(json)
            val map = HashMap<String, String>(obj.length() * 2)
            for (key in obj.keys()) map[key] = obj.getString(key)
            bodies = map
        }
    }

    /** All icon names (sorted) for catalogs/tests. */
    fun names(): List<String> = (if (bodies.isNotEmpty()) bodies else LUCIDE_PATHS).keys.sorted()

    /** Path data for the given icon name, or null when unknown or empty. */
    fun pathData(name: String?): String? {
        val key = normalizeLucideName(name) ?: return null
        cache[key]?.let { return if (it == MISS) null else it }
        val body = bodies[key]
        // A bundled body takes precedence over the catalog, even when converting it yields
        // nothing.
        val d = if (body != null) bodyToPathData(body) else LUCIDE_PATHS[key]
        // Empty results are cached as MISS too, so unknown or empty names are resolved only once.
        cache[key] = d?.takeIf { it.isNotEmpty() } ?: MISS
        return d?.takeIf { it.isNotEmpty() }
    }

    // Matches both self-closing and opening tags; closing tags are not matched.
    private val TAG_RE = Regex("<\\s*([a-zA-Z]+)([^>]*?)/?>")
    private val ATTR_RE = Regex("([\\w:-]+)\\s*=\\s*\"([^\"]*)\"")

    /** Converts the shape primitives of an SVG body to one path. */
    private fun bodyToPathData(body: String): String {
        val sb = StringBuilder()
        for (m in TAG_RE.findAll(body)) {
            when (val tag = m.groupValues[1].lowercase()) {
                "svg", "g", "title", "desc" -> continue
                else -> {
                    val attrs = HashMap<String, String>()
                    // A repeated attribute keeps its last value.
                    ATTR_RE.findAll(m.groupValues[2]).forEach { attrs[it.groupValues[1]] = it.groupValues[2] }
                    val d = shapeToPathData(tag, attrs) ?: continue
                    if (d.isBlank()) continue
                    if (sb.isNotEmpty()) sb.append(' ')
                    sb.append(d)
                }
            }
        }
        return sb.toString()
    }

    private fun Map<String, String>.num(key: String): Double? = this[key]?.trim()?.toDoubleOrNull()

    private fun shapeToPathData(tag: String, a: Map<String, String>): String? { return when (tag) {
        // A joined path that opens with a relative "m" would start from the previous shape's end
        // point, so "M0 0" first makes it start from the origin as it does on its own.
        "path" -> a["d"]?.let { if (it.trimStart().startsWith("m")) "M0 0 $it" else it }
        "circle" -> {
            // cx=12, cy=12, r=10 starts at "M 2.0 12.0" and arcs 20.0 right, then 20.0 back.
            val cx = a.num("cx") ?: return null
            val cy = a.num("cy") ?: return null
            val r = a.num("r") ?: return null
            // Two half-arcs draw the full circle.
            "M ${cx - r} $cy a $r $r 0 1 0 ${2 * r} 0 a $r $r 0 1 0 ${-2 * r} 0"
        }
        "ellipse" -> {
            val cx = a.num("cx") ?: return null
            val cy = a.num("cy") ?: return null
            val rx = a.num("rx") ?: return null
            val ry = a.num("ry") ?: return null
            "M ${cx - rx} $cy a $rx $ry 0 1 0 ${2 * rx} 0 a $rx $ry 0 1 0 ${-2 * rx} 0"
        }
        "rect" -> {
            val x = a.num("x") ?: 0.0
            val y = a.num("y") ?: 0.0
            val w = a.num("width") ?: return null
            val h = a.num("height") ?: return null
            // Either radius stands in for the other when only one is given; rx=2 alone gives ry=2.
            val rx = a.num("rx") ?: a.num("ry") ?: 0.0
            val ry = a.num("ry") ?: rx
            if (rx <= 0.0 && ry <= 0.0) "M $x $y h $w v $h h ${-w} z"
            else {
                "M ${x + rx} $y h ${w - 2 * rx} a $rx $ry 0 0 1 $rx $ry v ${h - 2 * ry} " +
                    "a $rx $ry 0 0 1 ${-rx} $ry h ${-(w - 2 * rx)} a $rx $ry 0 0 1 ${-rx} ${-ry} " +
                    "v ${-(h - 2 * ry)} a $rx $ry 0 0 1 $rx ${-ry} z"
            }
        }
        "line" -> "M ${a.num("x1") ?: return null} ${a.num("y1") ?: return null} " +
            "L ${a.num("x2") ?: return null} ${a.num("y2") ?: return null}"
        "polyline", "polygon" -> {
            val nums = Regex("[\\s,]+").split(a["points"] ?: return null)
                .filter { it.isNotBlank() }.mapNotNull(String::toDoubleOrNull)
            // At least two points are needed. A trailing unpaired number is skipped by the loop
            // below.
            if (nums.size < 4) return null
            val sb = StringBuilder("M ${nums[0]} ${nums[1]}")
            var i = 2
            while (i + 1 < nums.size) { sb.append(" L ${nums[i]} ${nums[i + 1]}"); i += 2 }
            if (tag == "polygon") sb.append(" Z")
            sb.toString()
        }
        else -> null
    } }
}
