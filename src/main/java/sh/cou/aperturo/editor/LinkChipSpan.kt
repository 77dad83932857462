package sh.cou.aperturo.editor

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.text.style.ReplacementSpan

/**
 * A doc-link chip: a rounded pill with an optional Lucide glyph and the label. [docId] is read
 * back on tap; null means the chip links to no doc.
 */
class LinkChipSpan(
    val docId: String?,
    private val label: String,
    private val iconPath: Path?,
    private val textColor: Int,
    private val fillColor: Int,
) : ReplacementSpan() {
    private val padH = 12f
    private val gap = 6f
    private val radius = 10f
    private val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    /** The glyph takes a square of the text size plus a gap before the label. */
    private fun iconWidth(paint: Paint): Float = if (iconPath != null) paint.textSize + gap else 0f

    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?,
    ): Int = (iconWidth(paint) + paint.measureText(label) + padH * 2).toInt()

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
        val iw = iconWidth(paint)
        val rect = RectF(x, y + fm.ascent - 2f, x + iw + paint.measureText(label) + padH * 2, y + fm.descent + 2f)
        // The paint is shared with the surrounding text, so its color is restored after drawing.
        val prev = paint.color
        paint.color = fillColor
        canvas.drawRoundRect(rect, radius, radius, paint)
        if (iconPath != null) {
            val size = paint.textSize
            stroke.color = textColor
            stroke.strokeWidth = 2f
            canvas.save()
            canvas.translate(x + padH, y + (fm.ascent + fm.descent) / 2f - size / 2f)
            canvas.scale(size / 24f, size / 24f)
            canvas.drawPath(iconPath, stroke)
            canvas.restore()
        }
        paint.color = textColor
        canvas.drawText(label, x + padH + iw, y.toFloat(), paint)
        paint.color = prev
    }
}
