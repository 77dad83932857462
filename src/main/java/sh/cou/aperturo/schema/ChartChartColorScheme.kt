/*
 * Lists chart color schemes; serialized data holds the serial names, so renaming a constant keeps
 * the encoded form.
 */
package sh.cou.aperturo.schema

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ChartChartColorScheme {
    @SerialName("default") DEFAULT,
    @SerialName("warm") WARM,
    @SerialName("cool") COOL,
    @SerialName("mono") MONO,
}
