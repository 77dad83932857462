/*
 * Lists chart types, each encoded by its serial name.
 */
package sh.cou.aperturo.schema

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ChartChartType {
    @SerialName("bar") BAR,
    /**
     * Encoded with a space, not an underscore, so encoded data must read "stacked bar".
     */
    @SerialName("stacked bar") STACKED_BAR,
    @SerialName("line") LINE,
    @SerialName("donut") DONUT,
    @SerialName("treemap") TREEMAP,
}
