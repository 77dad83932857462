/*
 * Draws identity tiles and Lucide glyphs with Compose, looking up SVG path data by name through
 * LucideAssets.pathData and stroking it after scaling from a 24-unit grid to the canvas. IconView
 * paints a rounded tile with the identityTileBrush gradient and draws either a white glyph or
 * initials from initialsOf. LucideGlyph draws a bare tinted glyph. normalizeLucideName and
 * lucideAndroidPath work outside Compose, the latter turning path data into a platform
 * android.graphics.Path.
 */
package sh.cou.aperturo.design

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.AndroidPath
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.graphics.vector.toPath
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale

/** Glyph tile for an identity. Set [icon] for a crisp Lucide path;
 * absent/unknown it falls back to [fallbackText] initials. */
@Composable
fun IconView(
    icon: String?,
    fallbackText: String,
    accent: Int,
    size: Dp = 22.dp,
    corner: Dp = 6.dp,
) {
    // A null path here selects the initials branch below.
    val path = LucideAssets.pathData(icon)
    Box(
        modifier = Modifier
            .size(size)
            .clip(RoundedCornerShape(corner))
            .background(brush = identityTileBrush(Color(accent))),
        contentAlignment = Alignment.Center,
    ) {
        if (path != null) {
            // Keyed on the path string, so parsing reruns only when the glyph changes, not on
            // every recomposition.
            val parsed = remember(path) { PathParser().parsePathString(path).toPath() }
            Canvas(modifier = Modifier.size(size)) {
                // Using the shorter side keeps the glyph square and inside the tile if the canvas
                // is not square.
                val tile = this.size.minDimension
                // Example: a 100 px tile gives target 62, factor 62/24 ≈ 2.58 and offset 19, so
                // the glyph spans 19..81 px. The 2-unit stroke is scaled as well, to about 5.2 px.
                val target = tile * 0.62f   // glyph occupies ~62%, centered
                val factor = target / 24f   // Lucide 24-grid → target
                val offset = (tile - target) / 2f
                // Translating before scaling keeps the offset in pixels rather than in grid units.
                translate(offset, offset) {
                    withTransform({ scale(factor, factor, Offset.Zero) }) {
                        drawPath(
                            parsed,
                            Color.White,
                            style = Stroke(width = 2f, cap = StrokeCap.Round, join = StrokeJoin.Round),
                        )
                    }
                }
            }
        } else {
            // The font size is 40% of the tile's dp value, for example 8.8 sp on the default 22 dp
            // tile.
            Text(
                text = initialsOf(fallbackText),
                color = Color.White,
                textAlign = TextAlign.Center,
                style = TextStyle(
                    fontSize = (size.value * 0.4f).sp,
                    fontWeight = FontWeight.SemiBold,
                ),
            )
        }
    }
}

/** A Lucide glyph tinted to [tint]. Draws nothing when the name is unknown/absent. */
@Composable
fun LucideGlyph(icon: String?, tint: Color, size: Dp = 16.dp) {
    // An unknown name returns early, so nothing is drawn and no space is taken up.
    val path = LucideAssets.pathData(icon) ?: return
    val parsed = remember(path) { PathParser().parsePathString(path).toPath() }
    Canvas(modifier = Modifier.size(size)) {
        // There is no inset here, so the 24-unit grid fills the whole canvas.
        val f = this.size.minDimension / 24f
        withTransform({ scale(f, f, Offset.Zero) }) {
            drawPath(parsed, tint, style = Stroke(width = 2f, cap = StrokeCap.Round, join = StrokeJoin.Round))
        }
    }
}

/** Normalize a stored Lucide glyph name by dropping an `i-lucide-` / `lucide:` / `lucide-` prefix.
 * Null when empty/absent. */
fun normalizeLucideName(name: String?): String? {
    if (name == null) return null
    // Example: "  Lucide:Star " becomes "lucide:star" and then "star".
    var n = name.trim().lowercase()
    // Each prefix is tried once, in order, so "lucide:lucide-x" loses both prefixes and becomes
    // "x".
    for (prefix in listOf("i-lucide-", "lucide:", "lucide-")) {
        if (n.startsWith(prefix)) n = n.removePrefix(prefix)
    }
    // A blank or prefix-only name becomes null.
    return n.ifEmpty { null }
}

/** Raw Lucide path as an android.graphics.Path. Null when unknown. */
fun lucideAndroidPath(name: String?): android.graphics.Path? {
    val data = LucideAssets.pathData(name) ?: return null
    val p = PathParser().parsePathString(data).toPath()
    // A path that is not Android-backed throws here instead of returning null.
    return if (p is AndroidPath) p.internalPath else throw UnsupportedOperationException("Unable to obtain android.graphics.Path")
}

/** Identity tile brush: the base color, darkened 22% toward black at the bottom. */
fun identityTileBrush(base: Color): Brush =
    Brush.verticalGradient(listOf(base, lerp(base, Color.Black, 0.22f)))

/**
 * Splits on runs of non-letter, non-digit characters and uppercases the first character of the
 * first two words, so "ada lovelace-smith" gives "AL" and "!!" gives "·".
 */
private fun initialsOf(text: String): String =
    text.split(Regex("[^\\p{L}\\p{N}]+"))
        .filter { it.isNotEmpty() }
        .take(2)
        .mapNotNull { it.firstOrNull() }
        .joinToString("")
        .uppercase()
        .ifEmpty { "·" }
