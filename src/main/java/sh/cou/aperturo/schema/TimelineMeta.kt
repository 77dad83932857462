package sh.cou.aperturo.schema

import kotlinx.serialization.Serializable

/**
 * Metadata of a timeline item; every field is optional and defaults to `null`.
 */
@Serializable
data class TimelineMeta(
    val color: String? = null,
    val icon: String? = null,

    val datetimeStart: String? = null,
    val datetimeEnd: String? = null,

    val allDay: Boolean? = null,
    val dateStart: String? = null,
    val dateEnd: String? = null,
    val timeStart: String? = null,
    val timeEnd: String? = null,

    val tags: List<String>? = null,

    val checked: Boolean? = null,
    val priority: Long? = null,
    val status: String? = null,
    val rating: Double? = null,

    val url: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val number: Double? = null,
    val unit: String? = null,

    val subtitle: String? = null,
    val note: String? = null,
    val taskProgress: Double? = null,
    val assignedTo: String? = null,
    val coverUploadId: String? = null,
    val coverDocId: String? = null,
    val coverMimeType: String? = null,

    val __schemaVersion: Long? = null,
)
