package sh.cou.aperturo.schema

import kotlinx.serialization.Serializable

/**
 * Per-node metadata. Every field optional.
 */
@Serializable
data class GraphMeta(
    val color: String? = null,
    val icon: String? = null,
    // event temporal meta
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
    // cover image reference and its MIME type
    val coverUploadId: String? = null,
    val coverDocId: String? = null,
    val coverMimeType: String? = null,
    // schema version stamp
    val __schemaVersion: Long? = null,
    val showRefEdges: Boolean? = null
)
