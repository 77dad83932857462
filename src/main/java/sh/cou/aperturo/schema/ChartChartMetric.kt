/*
 * Lists what a chart can measure, each encoded by its lowercase serial name; changing a serial
 * name changes what encoded data must contain.
 */
package sh.cou.aperturo.schema

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ChartChartMetric {
    @SerialName("value") VALUE,
    @SerialName("type") TYPE,
    @SerialName("tag") TAG,
    @SerialName("status") STATUS,
    @SerialName("priority") PRIORITY,
    @SerialName("activity") ACTIVITY,
    @SerialName("completion") COMPLETION,
}
