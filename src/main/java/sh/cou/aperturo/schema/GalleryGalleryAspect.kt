/*
 * Lists gallery aspect ratios by serial name.
 */
package sh.cou.aperturo.schema

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class GalleryGalleryAspect {
    @SerialName("square") SQUARE,
    /**
     * Identifiers cannot start with a digit, so V4_3 is encoded as "4:3".
     */
    @SerialName("4:3") V4_3,
    @SerialName("3:2") V3_2,
    @SerialName("16:9") V16_9,
    @SerialName("free") FREE,
}
