/*
 * Draws the label as a filled rounded-rectangle chip in place of the spanned text; getSize and
 * draw measure the label with the same paint plus padding on both sides, so the reserved width
 * matches the drawn chip.
 */
package sh.cou.aperturo.editor

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan

class ChipSpan(
    private val label: String,
    private val fillColor: Int,
    private val textColor: Int,
) : ReplacementSpan() {
    private val padH = 14f
    private val radius = 10f

    /**
     * A label measuring 40 reserves 40 + 2×14 = 68; fm is left untouched, so line height is
     * unchanged.
     */
    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?,
    ): Int = (paint.measureText(label) + padH * 2).toInt()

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
        val w = paint.measureText(label)
        val fm = paint.fontMetrics
        val rect = RectF(x, y + fm.ascent - 2f, x + w + padH * 2, y + fm.descent + 2f)
        // The paint is shared with surrounding text, so its color is restored afterwards.
        val prev = paint.color
        paint.color = fillColor
        canvas.drawRoundRect(rect, radius, radius, paint)
        paint.color = textColor
        canvas.drawText(label, x + padH, y.toFloat(), paint)
        paint.color = prev
    }
}
