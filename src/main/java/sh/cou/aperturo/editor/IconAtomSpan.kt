package sh.cou.aperturo.editor

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.text.style.ReplacementSpan

/** Draws a Lucide glyph (a path on the 24-grid) as a stroked icon the size of the text. */
class IconAtomSpan(
    private val path: Path,
    private val color: Int,
) : ReplacementSpan() {
    private val padH = 2f
    private val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?,
    ): Int = (paint.textSize + padH * 2).toInt()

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
        val size = paint.textSize
        val fm = paint.fontMetrics
        stroke.color = color
        // The stroke width is in 24-grid units, so it scales with the glyph like IconView's.
        stroke.strokeWidth = 2f
        canvas.save()
        // Centred on the middle of the text's ascent–descent band.
        canvas.translate(x + padH, y + (fm.ascent + fm.descent) / 2f - size / 2f)
        canvas.scale(size / 24f, size / 24f)
        canvas.drawPath(path, stroke)
        canvas.restore()
    }
}
