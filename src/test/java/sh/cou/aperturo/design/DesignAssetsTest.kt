/*
 * Runs under Robolectric to check the bundled design assets. The icon JSON in the app's assets is
 * compared against the compiled path catalog, and the font options are checked against their font
 * resources and fallbacks.
 */
package sh.cou.aperturo.design

import android.app.Application
import android.graphics.RectF
import androidx.core.content.res.ResourcesCompat
import androidx.test.core.app.ApplicationProvider
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import sh.cou.aperturo.R

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DesignAssetsTest {
    private val ctx: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun bundledLucideJsonMatchesTheCatalogAndStaysOnTheGrid() {
        // init reads the bundled asset. After that, names() must equal the JSON's keys, sorted.
        LucideAssets.init(ctx)
        val bundled = JSONObject(ctx.assets.open("lucide_icons.json").bufferedReader().readText()).keys().asSequence().toList()
        assertEquals(bundled.sorted(), LucideAssets.names())
        for (name in bundled) {
            // Every joined sub-path stays on the 24-grid, "m"-led ones included.
            val b = RectF().also { lucideAndroidPath(name)!!.computeBounds(it, true) }
            // computeBounds with exact set to true measures the path itself, and the check allows
            // half a unit past each edge of the 0..24 box.
            assertTrue("$name $b", b.left >= -0.5f && b.top >= -0.5f && b.right <= 24.5f && b.bottom <= 24.5f)
            // The SVG bodies (circle, rect, line, polyline, path) convert to the catalog's path data.
            assertEquals(name, LUCIDE_PATHS[name], LucideAssets.pathData(name))
        }
        assertNull(lucideAndroidPath("no-such-icon"))
    }

    @Test
    fun appFontsLoadAndFallBack() {
        // Only options with a font resource must load a typeface; an option whose fontRes is 0 is
        // skipped here.
        for (opt in AppFonts.ALL.filter { it.fontRes != 0 }) assertNotNull(opt.key, AppFonts.typeface(ctx, opt.key))
        for (id in listOf(R.font.outfit_regular, R.font.outfit_medium, R.font.outfit_semibold, R.font.outfit_bold,
            R.font.inter_regular, R.font.inter_semibold, R.font.space_grotesk_regular, R.font.space_grotesk_semibold,
            R.font.poppins_regular, R.font.poppins_semibold)) assertNotNull(ResourcesCompat.getFont(ctx, id))
        // The "system" key yields no typeface. An unknown key such as "comic-sans" resolves to the
        // Outfit option and gets the default key's typeface, and a null family request gets
        // Outfit's family.
        assertNull(AppFonts.typeface(ctx, "system"))
        assertSame(AppFonts.OUTFIT, AppFonts.option("comic-sans"))
        assertSame(AppFonts.OUTFIT.family, AppFonts.family(null))
        assertEquals(AppFonts.typeface(ctx, AppFonts.DEFAULT_KEY), AppFonts.typeface(ctx, "comic-sans"))
    }
}
