package sh.cou.aperturo.design

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class DesignTest {
    @Test
    fun themeIsDerivedFromPublicKeyOrUsername() {
        val (primary, neutral) = IdentityPalette.derive("ed25519:AbCdEf0123")
        assertEquals("sapphire" to "mint", primary to neutral)
        val theme = AppTheme(primary, neutral)
        assertEquals(Color(0xFF3C68EC), theme.accent)
        // A dark accent carries white content.
        assertEquals(Color.White, theme.onAccent)
        val surfaces = listOf(theme.background, theme.surface, theme.surfaceElevated, theme.surfaceHover, theme.border, theme.borderStrong)
        assertEquals(surfaces.sortedBy { it.luminance() }, surfaces)

        // Keyless identities: the first four MD5 bytes of the username, little-endian, pick the primary.
        assertEquals("rose", AccentPalette.primaryName("alice"))
        assertEquals(IdentityPalette.accent("fuchsia"), AccentPalette.accent("bob"))
    }

    @Test
    fun hashAndContrastRules() {
        // "ab": 97*31+98 = 3105, 3105 % 23 = 0; the empty key also lands on the first primary.
        assertEquals("red", IdentityPalette.derive("ab").first)
        assertEquals("red", IdentityPalette.derive("").first)
        assertEquals(0xFF3C7FEC.toInt(), IdentityPalette.accent("blue"))
        // Light accents (WCAG luminance >= ~0.179) carry dark content.
        assertEquals(Color.Black.copy(alpha = 0.88f), AppTheme("orange", "sand").onAccent)
        assertEquals(Color.White, AppTheme("violet", "zinc").onAccent)
        // Unknown names fall back to the blue hue and zinc's tint.
        assertEquals(IdentityPalette.accent("blue"), IdentityPalette.accent("nope"))
        assertEquals(IdentityPalette.neutralSurface("zinc", 0.3), IdentityPalette.neutralSurface("nope", 0.3))
        assertTrue(IdentityPalette.curatedThemes.all { (p, n) -> p in IdentityPalette.primaries && n in IdentityPalette.neutrals })
    }

    @Test
    fun lucideNamesResolveFromTheCatalogBeforeInit() {
        assertEquals(LUCIDE_PATHS["star"], LucideAssets.pathData(" i-lucide-Star "))
        assertEquals(LUCIDE_PATHS["x"], LucideAssets.pathData("lucide:x"))
        assertNull(LucideAssets.pathData("no-such-icon"))
        assertNull(LucideAssets.pathData("lucide-"))
        assertEquals(LUCIDE_PATHS.keys.sorted(), LucideAssets.names())
    }
}
