package sh.cou.aperturo.editor

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.LineBackgroundSpan

/** Draws a horizontal rule across the full width of the line holding the rule placeholder. */
class RuleLineSpan(private val color: Int) : LineBackgroundSpan {
    override fun drawBackground(
        canvas: Canvas,
        paint: Paint,
        left: Int,
        right: Int,
        top: Int,
        baseline: Int,
        bottom: Int,
        text: CharSequence,
        start: Int,
        end: Int,
        lineNumber: Int,
    ) {
        // The paint is shared with the surrounding text, so its colour and width are restored.
        val prevColor = paint.color
        val prevWidth = paint.strokeWidth
        paint.color = color
        paint.strokeWidth = 2f
        val mid = (top + bottom) / 2f
        canvas.drawLine(left.toFloat(), mid, right.toFloat(), mid, paint)
        paint.color = prevColor
        paint.strokeWidth = prevWidth
    }
}
