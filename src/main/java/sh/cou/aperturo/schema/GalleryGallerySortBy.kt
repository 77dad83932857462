/*
 * Lists gallery sort axes that kotlinx.serialization encodes by their SerialName strings.
 */
package sh.cou.aperturo.schema

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Active gallery sort axis.
 */
@Serializable
public enum class GalleryGallerySortBy {
    /**
     * Encoded and decoded as "manual", not as "MANUAL".
     */
    @SerialName("manual")
    MANUAL,

    @SerialName("date")
    DATE,

    @SerialName("name")
    NAME,

    @SerialName("rating")
    RATING,
}
