/*
 * Reads graph render settings from a meta JSON string into a typed value, with a default for each
 * key. from parses the string once with META_JSON and reads each key through small typed readers,
 * so a missing or null key falls back to its default. Two computed properties turn the
 * string-coded edge thickness and label size into float multipliers.
 */
package sh.cou.aperturo.app

import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

// User-tunable graph render settings.
internal data class GraphSettings(
    val spacing: String,
    val showTree: Boolean,
    val showRow: Boolean,
    val showRef: Boolean,
    val focusMode: Boolean,
    val hubThreshold: Int,
    val showLabels: Boolean,
    val labelDensity: String,
    val labelSize: String,      // s | m | l
    val edgeThickness: String,  // thin | normal | thick
    val colorMode: String,
    val sizeMode: String,
) {
    /**
     * Any value other than "thin" or "thick", including the default "normal", scales by 1; for
     * example "thick" gives 1.6.
     */
    val edgeScale: Float get() = when (edgeThickness) { "thin" -> 0.6f; "thick" -> 1.6f; else -> 1f }
    /**
     * Any value other than "s" or "l", such as the default "m", gives 1.
     */
    val labelSizeMult: Float get() = when (labelSize) { "s" -> 0.82f; "l" -> 1.35f; else -> 1f }

    companion object {
        /**
         * runCatching turns a parse failure or a non-object root into null, so malformed JSON
         * yields all defaults instead of throwing.
         */
        fun from(metaJson: String?): GraphSettings {
            // Parse the user's graph settings from the graph meta JSON.
            val o = metaJson?.let { runCatching { META_JSON.parseToJsonElement(it).jsonObject }.getOrNull() }
            // When o is null, every reader returns its default d.
            fun b(k: String, d: Boolean) = o?.get(k)?.jsonPrimitive?.booleanOrNull ?: d
            fun s(k: String, d: String) = o?.get(k)?.jsonPrimitive?.contentOrNull ?: d
            // intOrNull gives null for non-integer content such as 2.5, so the default is used
            // instead.
            fun i(k: String, d: Int) = o?.get(k)?.jsonPrimitive?.intOrNull ?: d
            // Key names are not uniform: most carry a graph prefix, but showRef reads
            // showRefEdges.
            return GraphSettings(
                spacing = s("graphSpacing", "default"),
                showTree = b("graphShowTreeEdges", true),
                showRow = b("graphShowRowEdges", true),
                showRef = b("showRefEdges", true),
                focusMode = b("graphEdgeFocusMode", false),
                hubThreshold = i("graphHubThreshold", 0),
                showLabels = b("graphShowLabels", true),
                labelDensity = s("graphLabelDensity", "auto"),
                labelSize = s("graphLabelSize", "m"),
                edgeThickness = s("graphEdgeThickness", "normal"),
                colorMode = s("graphColorMode", "auto"),
                sizeMode = s("graphSizeMode", "degree"),
            )
        }
    }
}
