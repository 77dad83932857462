package sh.cou.aperturo.schema

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Lists gallery card styles, each encoded in serialized data by its lowercase serial name.
 */
@Serializable
enum class GalleryGalleryCardStyle {
    @SerialName("default") DEFAULT,
    @SerialName("compact") COMPACT,
    @SerialName("detailed") DETAILED,
}
