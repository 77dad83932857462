/*
 * Slides theme, serialized by kotlinx.serialization as "dark" or "light".
 */
package sh.cou.aperturo.schema

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public enum class SlidesSlidesTheme {
    @SerialName("dark")
    DARK,

    @SerialName("light")
    LIGHT,
}
