package sh.cou.aperturo.design

import androidx.compose.ui.text.font.FontFamily

/**
 * A selectable typeface: a Compose [FontFamily] plus the matching bundled
 * font resource so native views can use the same typeface.
 */
data class AppFontOption(
    val key: String,
    val label: String,
    val family: FontFamily,
    /** Font res id of the bundled font, or 0 for the system default. */
    val fontRes: Int,
)
