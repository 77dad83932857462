/*
 * Lists the calendar views, each encoded in serialized data by its lowercase serial name.
 */
package sh.cou.aperturo.schema

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class CalendarCalendarView {
    @SerialName("month") MONTH,
    @SerialName("week") WEEK,
    @SerialName("day") DAY,
}
