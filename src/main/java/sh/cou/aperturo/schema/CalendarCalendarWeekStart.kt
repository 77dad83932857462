/*
 * Lists the days a week may start on, each encoded by its three-letter serial name.
 */
package sh.cou.aperturo.schema

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class CalendarCalendarWeekStart {
    @SerialName("sun") SUN,
    @SerialName("mon") MON,
}
