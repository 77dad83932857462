/*
 * Draws an animated hexagon mark on a Compose Canvas. Five Animatable progress values, driven by
 * one LaunchedEffect, feed a single draw block. That block first traces partial strokes of the
 * hexagon, the ribs and two triangles through drawTrimmed, then crossfades into a filled version.
 * All geometry is rebuilt on every draw from a 100×90 glyph space, scaled to the canvas.
 */
package sh.cou.aperturo.design

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import kotlin.math.min
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The APERTURO mark, drafted as continuous pen-strokes first — hexagon outline, lattice
 * spokes, then each pointer arm — before the ink settles into the filled mark.
 *
 * @param animated replay the draw-on draft; `false` shows the settled filled mark.
 */
@Composable
fun AbracadabraHexLogo(
    color: Color,
    background: Color,
    modifier: Modifier = Modifier,
    animated: Boolean = true,
) {
    // Each progress starts at 0 when animated and at 1 otherwise, so the first frame before the
    // effect runs already matches the chosen mode.
    val hex = remember { Animatable(if (animated) 0f else 1f) }      // 1600 ms @ 0
    val lattice = remember { Animatable(if (animated) 0f else 1f) }  // 1800 ms @ 300
    val markA = remember { Animatable(if (animated) 0f else 1f) }    // 1200 ms @ 500
    val markSmall = remember { Animatable(if (animated) 0f else 1f) } // 1000 ms @ 800
    val fill = remember { Animatable(if (animated) 0f else 1f) }     // 600 ms @ 2400

    // CSS cubic-bezier(.4,0,.2,1) ≈ FastOutSlowInEasing.
    val ease = remember { CubicBezierEasing(0.4f, 0f, 0.2f, 1f) }

    // Keyed on animated, so flipping the flag restarts this block. It snaps every value back
    // before launching, which lets the draft replay from zero.
    LaunchedEffect(animated) {
        if (!animated) {
            hex.snapTo(1f); lattice.snapTo(1f); markA.snapTo(1f); markSmall.snapTo(1f); fill.snapTo(1f)
        } else {
            hex.snapTo(0f); lattice.snapTo(0f); markA.snapTo(0f); markSmall.snapTo(0f); fill.snapTo(0f)
            // The launches run concurrently, so each tween delay counts from the effect's start:
            // hex runs from 0 to 1600 ms, lattice from 300 to 2100, markA from 500 to 1700 and
            // markSmall from 800 to 1800.
            launch { hex.animateTo(1f, tween(1600, 0, ease)) }
            launch { lattice.animateTo(1f, tween(1800, 300, ease)) }
            launch { markA.animateTo(1f, tween(1200, 500, ease)) }
            launch { markSmall.animateTo(1f, tween(1000, 800, ease)) }
            // The fill begins at 2400 ms, after the last stroke (lattice, ending at 2100) is
            // complete, and finishes at 3000 ms.
            launch { delay(2400); fill.animateTo(1f, tween(600, 0, ease)) }
        }
    }

    Canvas(modifier = modifier) {
        // The glyph lives in a 100×90 space, fitted and centred in the canvas;
        // the stroke ink fades out as the fill eases in.
        val s = min(size.width / 100f, size.height / 90f)
        val ox = (size.width - 100f * s) / 2f
        val oy = (size.height - 90f * s) / 2f

        // Maps a glyph-space point to canvas pixels using the shared scale and offsets.
        fun p(x: Float, y: Float) = Offset(x * s + ox, y * s + oy)

        val apex = p(50f, 15f)
        val right = p(75f, 30f)
        val lowRight = p(75f, 60f)
        val bottom = p(50f, 75f)
        val lowLeft = p(25f, 60f)
        val upLeft = p(25f, 30f)

        val hexPath = Path().apply {
            moveTo(apex.x, apex.y)
            lineTo(right.x, right.y)
            lineTo(lowRight.x, lowRight.y)
            lineTo(bottom.x, bottom.y)
            lineTo(lowLeft.x, lowLeft.y)
            lineTo(upLeft.x, upLeft.y)
            close()
        }
        // Lattice ribs - apex→center, then center→the two lower vertices (Y-shape).
        val ribs = listOf(
            line(apex, p(50f, 45f)),
            line(p(50f, 45f), lowRight),
            line(p(50f, 45f), lowLeft),
        )
        // The triangle from apex to the two lower vertices.
        val markAPath = Path().apply {
            moveTo(apex.x, apex.y)
            lineTo(lowLeft.x, lowLeft.y)
            lineTo(lowRight.x, lowRight.y)
            close()
        }
        // The smaller triangle that shares the same base but rises only to the centre point
        // (50,45).
        val markSmallPath = Path().apply {
            moveTo(p(50f, 45f).x, p(50f, 45f).y)
            lineTo(lowLeft.x, lowLeft.y)
            lineTo(lowRight.x, lowRight.y)
            close()
        }

        val f = fill.value
        // The strokes fade as the fill rises; at f = 0.5 each stroke alpha is halved, and at f = 1
        // stroke drawing is skipped.
        val drawAlpha = 1f - f
        if (drawAlpha > 0f) {
            drawTrimmed(listOf(hexPath), hex.value, color.copy(alpha = drawAlpha * 0.45f), 2f * s)
            drawTrimmed(ribs, lattice.value, color.copy(alpha = drawAlpha * 0.25f), 1f * s)
            drawTrimmed(listOf(markAPath), markA.value, color.copy(alpha = drawAlpha * 0.90f), 2.5f * s)
            drawTrimmed(listOf(markSmallPath), markSmall.value, color.copy(alpha = drawAlpha * 0.60f), 1.5f * s)
        }
        if (f > 0f) {
            // Order matters: the hexagon is filled in color, markA is punched out in background
            // over it, then markSmall is tinted at 21% on top.
            drawPath(hexPath, color.copy(alpha = f), style = Fill)
            drawPath(markAPath, background.copy(alpha = f), style = Fill)
            drawPath(markSmallPath, color.copy(alpha = f * 0.21f), style = Fill)
        }
    }
}

private fun line(a: Offset, b: Offset): Path = Path().apply { moveTo(a.x, a.y); lineTo(b.x, b.y) }

private fun DrawScope.drawTrimmed(
    contours: List<Path>,
    progress: Float,
    color: Color,
    width: Float,
) {
    // Progress at or below 0 draws nothing, and at 1 draws whole paths without measuring.
    val pr = progress.coerceIn(0f, 1f)
    if (pr <= 0f) return
    val style = Stroke(width = width, cap = StrokeCap.Round, join = StrokeJoin.Round)
    if (pr >= 1f) {
        contours.forEach { drawPath(it, color, style = style) }
        return
    }
    val measure = PathMeasure()
    for (contour in contours) {
        measure.setPath(contour, forceClosed = false)
        val length = measure.length
        // Zero-length contours are skipped.
        if (length <= 0f) continue
        val segment = Path()
        // With length 120 and pr 0.25, only the first 30 units from the path's start are drawn.
        measure.getSegment(0f, length * pr, segment, startWithMoveTo = true)
        drawPath(segment, color, style = style)
    }
}
