package sh.cou.aperturo.design

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * The full app color system, derived from two independent choices: an accent
 * primary and a neutral surface family.
 */
data class AppTheme(val primaryName: String, val neutralName: String) {
    /**
     * Used only for onAccent's lightness test.
     */
    private val hue = IdentityPalette.hue(primaryName)

    // Accent colors.
    val accent = Color(IdentityPalette.accent(primaryName))
    val accentSoft = Color(IdentityPalette.accentSoft(primaryName))
    /**
     * Muted and border colors are the accent at lower alpha, so they follow the accent choice.
     */
    val accentMuted = accent.copy(alpha = 0.16f)
    val accentBorder = accent.copy(alpha = 0.40f)
    /** Contrast-safe content color for on top of the accent. */
    val onAccent = if (IdentityPalette.isLight(hue, 0.82, 0.58)) Color.Black.copy(alpha = 0.88f) else Color.White

    // Family-tinted surfaces.
    val background = surf(0.085)
    /**
     * Surfaces step up in lightness from background 0.085 to borderStrong 0.340, so each layer
     * reads lighter than the one below it.
     */
    val surface = surf(0.125)
    val surfaceElevated = surf(0.165)
    val surfaceHover = surf(0.215)
    val border = surf(0.250)
    val borderStrong = surf(0.340)

    /**
     * Text lightness falls from primary to tertiary while the saturation argument rises.
     */
    val textPrimary = text(0.970, 0.30)
    val textSecondary = text(0.660, 0.35)
    val textTertiary = text(0.460, 0.40)

    // Fixed semantic colors (not family-tinted).
    val success = Color(IdentityPalette.hslToArgb(160.0, 0.72, 0.46))
    val warning = Color(IdentityPalette.hslToArgb(38.0, 0.92, 0.55))
    val danger = Color(IdentityPalette.hslToArgb(0.0, 0.72, 0.58))

    private fun surf(l: Double) = Color(IdentityPalette.neutralSurface(neutralName, l, 0.90))
    private fun text(l: Double, sat: Double) = Color(IdentityPalette.neutralSurface(neutralName, l, sat))

    companion object {
        val DEFAULT = AppTheme("cyan", "zinc")
    }
}

/**
 * Static local: with no provider, content gets cyan on zinc.
 */
val LocalAppTheme: ProvidableCompositionLocal<AppTheme> = staticCompositionLocalOf { AppTheme.DEFAULT }
