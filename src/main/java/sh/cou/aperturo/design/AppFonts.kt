/*
 * Resolves a stored font key to one of five typeface options for both Compose and native views,
 * falling back to Outfit when the key is null or unknown. typeface loads the matching bundled font
 * for native views and returns null for the system option or a failed load.
 */
package sh.cou.aperturo.design

import android.content.Context
import android.graphics.Typeface
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.core.content.res.ResourcesCompat
import sh.cou.aperturo.R

object AppFonts {
    /**
     * Same key as OUTFIT, which option also uses as its fallback.
     */
    const val DEFAULT_KEY = "outfit"

    val OUTFIT = AppFontOption(
        "outfit", "Outfit",
        FontFamily(
            Font(R.font.outfit_regular, FontWeight.Normal),
            Font(R.font.outfit_medium, FontWeight.Medium),
            Font(R.font.outfit_semibold, FontWeight.SemiBold),
            Font(R.font.outfit_bold, FontWeight.Bold),
        ),
        R.font.outfit,
    )

    val INTER = AppFontOption(
        "inter", "Inter",
        FontFamily(
            Font(R.font.inter_regular, FontWeight.Normal),
            Font(R.font.inter_semibold, FontWeight.SemiBold),
        ),
        R.font.inter,
    )

    val SPACE_GROTESK = AppFontOption(
        "space-grotesk", "Space Grotesk",
        FontFamily(
            Font(R.font.space_grotesk_regular, FontWeight.Normal),
            Font(R.font.space_grotesk_semibold, FontWeight.SemiBold),
        ),
        R.font.space_grotesk,
    )

    val POPPINS = AppFontOption(
        "poppins", "Poppins",
        FontFamily(
            Font(R.font.poppins_regular, FontWeight.Normal),
            Font(R.font.poppins_semibold, FontWeight.SemiBold),
        ),
        R.font.poppins,
    )

    val SYSTEM = AppFontOption("system", "System", FontFamily.Default, 0)

    /**
     * option searches this list in order, so with duplicate keys the first entry wins.
     */
    val ALL: List<AppFontOption> = listOf(OUTFIT, INTER, SPACE_GROTESK, POPPINS, SYSTEM)

    /**
     * For example, option(null) and option("comic") both return OUTFIT.
     */
    fun option(key: String?): AppFontOption = ALL.firstOrNull { it.key == key } ?: OUTFIT

    fun family(key: String?): FontFamily = option(key).family

    /** Android Typeface for native views; null = system default. */
    fun typeface(ctx: Context, key: String?): Typeface? {
        val res = option(key).fontRes
        // Only SYSTEM has res 0, so it skips the resource lookup.
        if (res == 0) return null
        // A load failure also yields null, which callers treat as the system default.
        return runCatching { ResourcesCompat.getFont(ctx, res) }.getOrNull()
    }
}
