@file:JvmName("AppThemeKt")

package sh.cou.aperturo.design

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Static local: with no provider, content gets cyan on zinc.
 */
val LocalAppTheme: ProvidableCompositionLocal<AppTheme> = staticCompositionLocalOf { AppTheme.DEFAULT }
