/*
 * Draws a file card inline in text as a span. getSize and draw both use width, so the space
 * reserved in the line matches the box drawn. draw paints the tinted box, then the optional
 * stroked glyph, then the name and a dimmed size label, putting the paint's colour back after each
 * change.
 */
package sh.cou.aperturo.editor

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.text.style.ReplacementSpan

/**
 * A file card: an accent-tinted rounded box with the file's Lucide glyph, its name and, when
 * known, its size label.
 */
class FileChipSpan(
    private val name: String,
    private val glyph: Path?,
    private val sizeLabel: String,
    private val accent: Int,
) : ReplacementSpan() {
    private val padH = 14f
    private val gap = 10f
    private val radius = 12f
    private val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    /**
     * Adds padding on both sides, the name, a text-size glyph slot plus gap, and a gap plus the
     * label. For example, textSize 20, name 80, label 30 and a glyph give 28 + 80 + 30 + 40 = 178.
     */
    private fun width(paint: Paint): Float {
        var w = padH * 2 + paint.measureText(name)
        if (glyph != null) w += paint.textSize + gap
        if (sizeLabel.isNotEmpty()) w += gap + paint.measureText(sizeLabel)
        return w
    }

    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?,
    ): Int = width(paint).toInt()

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint,
    ) {
        val fm = paint.fontMetrics
        val size = paint.textSize
        val prev = paint.color
        // The accent at alpha 0x33 (20 %) as the card fill.
        paint.color = (accent and 0x00FFFFFF) or 0x33000000
        // The box reaches 6 px past the ascent and descent, so it stands taller than the text
        // line.
        canvas.drawRoundRect(RectF(x, y + fm.ascent - 6f, x + width(paint), y + fm.descent + 6f), radius, radius, paint)
        var cx = x + padH
        if (glyph != null) {
            stroke.color = accent
            stroke.strokeWidth = 2f
            canvas.save()
            // The 24-grid glyph is scaled to the text size and centred on the ascent–descent band,
            // so stroke width 2 scales with it.
            canvas.translate(cx, y + (fm.ascent + fm.descent) / 2f - size / 2f)
            canvas.scale(size / 24f, size / 24f)
            canvas.drawPath(glyph, stroke)
            canvas.restore()
            cx += size + gap
        }
        // Restores the text colour that the fill overwrote before drawing the name.
        paint.color = prev
        canvas.drawText(name, cx, y.toFloat(), paint)
        if (sizeLabel.isNotEmpty()) {
            // The size is dimmed to 60 % of the text's alpha.
            paint.color = (prev and 0x00FFFFFF) or ((Color.alpha(prev) * 0.6f).toInt() shl 24)
            // Placed after the name and a gap, in the same order width sums them.
            canvas.drawText(sizeLabel, cx + paint.measureText(name) + gap, y.toFloat(), paint)
            paint.color = prev
        }
    }
}
