package sh.cou.aperturo.schema

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Generic projection of a document: the row envelope plus a meta body
 * typed by [Meta]. The discriminator is serialized as `type`.
 */
@Serializable
data class TypedDoc<Meta>(
    val id: String,
    val label: String,
    val parentId: String? = null,
    val order: Double,
    @SerialName("type")
    val docType: String? = null,
    val meta: Meta,
    val createdAt: Long = 0L,
    val updatedAt: Long = 0L,
)
