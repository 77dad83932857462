/*
 * Wraps content in a dark Material theme built from two colour names and a font family. The names
 * give an AppTheme. The theme's colours fill the Material colour scheme, and the font is copied
 * into every Material text style. Each of the three values is remembered against its own inputs,
 * so recomposition reuses them until those inputs change. The same AppTheme object is also
 * provided through LocalAppTheme, so content can read colours the Material scheme has no slot for.
 */
package sh.cou.aperturo.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import sh.cou.aperturo.design.AppTheme
import sh.cou.aperturo.design.LocalAppTheme

/**
 * The app's Material theme for a (primary, neutral) colour pair: the colour scheme comes from
 * [AppTheme] (dark, neutral-tinted surfaces with the primary as accent), every text style uses
 * [appFont], and [LocalAppTheme] carries the full [AppTheme] to the content.
 */
@Composable
fun AperturoTheme(
    primaryName: String,
    neutralName: String,
    appFont: FontFamily,
    content: @Composable () -> Unit,
) {
    // Keyed on both names, so the AppTheme is rebuilt only when the primary or the neutral name
    // changes, not on every recomposition.
    val theme = remember(primaryName, neutralName) { AppTheme(primaryName, neutralName) }
    // Keyed on the AppTheme instance, so the scheme is rebuilt only when a new AppTheme was made
    // above.
    val colors = remember(theme) {
        // Several Material roles share one AppTheme colour. For example, theme.surface fills
        // surface, surfaceContainerLow and surfaceContainer. Any role not named here keeps the
        // default that darkColorScheme gives it.
        darkColorScheme(
            primary = theme.accent,
            onPrimary = theme.onAccent,
            primaryContainer = theme.accentMuted,
            onPrimaryContainer = theme.accentSoft,
            secondary = theme.accentSoft,
            onSecondary = theme.onAccent,
            background = theme.background,
            onBackground = theme.textPrimary,
            surface = theme.surface,
            onSurface = theme.textPrimary,
            surfaceVariant = theme.surfaceElevated,
            onSurfaceVariant = theme.textSecondary,
            surfaceContainerLowest = theme.background,
            surfaceContainerLow = theme.surface,
            surfaceContainer = theme.surface,
            surfaceContainerHigh = theme.surfaceElevated,
            surfaceContainerHighest = theme.surfaceHover,
            outline = theme.borderStrong,
            outlineVariant = theme.border,
            error = theme.danger,
        )
    }
    val typography = remember(appFont) {
        // The default Material typography is the base, so every style keeps its stock size, weight
        // and spacing.
        val t = Typography()
        // Replaces only the font family of a style and copies every other attribute unchanged.
        fun TextStyle.f() = copy(fontFamily = appFont)
        Typography(
            displayLarge = t.displayLarge.f(), displayMedium = t.displayMedium.f(), displaySmall = t.displaySmall.f(),
            headlineLarge = t.headlineLarge.f(), headlineMedium = t.headlineMedium.f(), headlineSmall = t.headlineSmall.f(),
            titleLarge = t.titleLarge.f(), titleMedium = t.titleMedium.f(), titleSmall = t.titleSmall.f(),
            bodyLarge = t.bodyLarge.f(), bodyMedium = t.bodyMedium.f(), bodySmall = t.bodySmall.f(),
            labelLarge = t.labelLarge.f(), labelMedium = t.labelMedium.f(), labelSmall = t.labelSmall.f(),
        )
    }
    // LocalAppTheme is provided outside MaterialTheme, so content inside sees both the Material
    // scheme and the full AppTheme.
    CompositionLocalProvider(LocalAppTheme provides theme) {
        MaterialTheme(colorScheme = colors, typography = typography, content = content)
    }
}
