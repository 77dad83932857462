/*
 * Lays out a LaTeX formula as a single replacement span inside Android text. getSize builds the
 * drawable once through ensure, measures it and widens the line metrics so the formula fits
 * vertically centered. draw paints that cached drawable, or the raw source in the span's color
 * when no drawable was kept. draw never calls ensure, so it relies on getSize having run first.
 */
package sh.cou.aperturo.editor

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan
import ru.noties.jlatexmath.JLatexMathDrawable

/** Renders LaTeX as a span drawable via jlatexmath, falling back to the raw source text. */
internal class MathAtomSpan(private val latex: String, private val color: Int, private val display: Boolean)
    : ReplacementSpan() {
    private var drawable: JLatexMathDrawable? = null
    /**
     * Set before building so a failed build is not retried on later measures; drawable then stays
     * null.
     */
    private var built = false
    private val padH = 4f

    private fun ensure(paint: Paint) {
        if (built) return
        built = true
        // Display math is scaled up, e.g. 20px text gives a 26px formula.
        val size = paint.textSize * (if (display) 1.3f else 1.0f)
        // Drawables that fail to build or have degenerate/oversized bounds are discarded.
        drawable = runCatching {
            JLatexMathDrawable.builder(latex)
                .textSize(size).color(color).align(JLatexMathDrawable.ALIGN_LEFT).build()
        }.getOrNull()?.takeIf {
            // Both sides must be 2 to 4096 pixels inclusive, otherwise the raw-text fallback is
            // used.
            it.intrinsicWidth in 2..4096 && it.intrinsicHeight in 2..4096
        }
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        ensure(paint)
        val d = drawable ?: return (paint.measureText(latex) + padH * 2).toInt()
        if (fm != null) {
            val p = paint.fontMetricsInt
            // E.g. ascent -20 and descent 6 give mid -7, the text's vertical center relative to
            // the baseline.
            val mid = (p.ascent + p.descent) / 2
            // Metrics only grow: a 40px-tall drawable with mid -7 yields ascent -27 and descent
            // 13.
            fm.ascent = minOf(p.ascent, mid - d.intrinsicHeight / 2); fm.top = fm.ascent
            fm.descent = maxOf(p.descent, mid + d.intrinsicHeight / 2); fm.bottom = fm.descent
        }
        return d.intrinsicWidth + padH.toInt() * 2
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val d = drawable
        if (d == null) { val prev = paint.color; paint.color = color; canvas.drawText(latex, padH + x, y.toFloat(), paint); paint.color = prev; return }
        d.setBounds(0, 0, d.intrinsicWidth, d.intrinsicHeight)
        val p = paint.fontMetricsInt
        val mid = (p.ascent + p.descent) / 2 + y
        canvas.save()
        // The top edge is placed so the drawable's center sits at the text center, matching
        // getSize.
        canvas.translate(padH + x, (mid - d.intrinsicHeight / 2).toFloat())
        d.draw(canvas)
        canvas.restore()
    }
}
