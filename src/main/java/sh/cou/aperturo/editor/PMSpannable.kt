/*
 * Converts renderer output into one SpannableStringBuilder in two passes. The first pass walks
 * positionMap.blocks and adds heading size and bold, or a monospace font for code blocks. The
 * second pass walks spans in order and maps each descriptor kind to platform spans or custom atom
 * spans (chips, icons, math, link chips, file cards). Every span goes through setSpanIfValid,
 * which drops empty or out-of-range ranges. Callers supply bitmap, doc label and doc icon lookups
 * as lambdas; the defaults return null, so fallback labels and icons are used.
 */
package sh.cou.aperturo.editor

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.QuoteSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.text.style.UnderlineSpan

import sh.cou.aperturo.design.lucideAndroidPath

/**
 * builds a styled char sequence from the render output: block fonts, inline marks,
 * inline-atom chips, and block-atom cards.
 *
 * all ranges are utf-16 in sb ([PMRenderer.RenderOutput.text]); spans outside the
 * text or with an empty range are skipped.
 *
 * applied in order (later overrides earlier): 1 block fonts, 2 .spans in order (inline
 * marks, inline/block atoms, surface paints).
 */
fun PMRenderer.RenderOutput.toStyledText(
    accent: Int = 0xFF7C8CF8.toInt(),
    imageFor: (PMNode) -> Bitmap? = { null },
    docLabelFor: (String) -> String? = { null },
    docIconFor: (String) -> String? = { null },
): CharSequence {
    val sb = SpannableStringBuilder(text)
    // adding spans never changes the text, so this one length stays valid for every range check
    // below.
    val len = sb.length

    // 1. block fonts for headings and code blocks.
    for (block in positionMap.blocks) {
        val r = block.charRange
        when (val k = block.kind) {
            is PMPositionMap.BlockKind.Heading -> {
                // the scale comes from headingScale, e.g. level 2 gives 1.45× size; the bold span
                // shares the same range.
                sb.setSpanIfValid(len, r.location, r.endExclusive, RelativeSizeSpan(headingScale(k.level)))
                sb.setSpanIfValid(len, r.location, r.endExclusive, StyleSpan(Typeface.BOLD))
            }
            is PMPositionMap.BlockKind.CodeBlock -> {
                sb.setSpanIfValid(len, r.location, r.endExclusive, TypefaceSpan("monospace"))
            }
            else -> Unit
        }
    }

    // 2. encoder spans in order; later spans override earlier ones.
    for (span: SpanDescriptor in spans) {
        val lo = span.range.location
        val hi = span.range.endExclusive
        // any mark type not listed below falls through with no span; since this when is a
        // statement, no else branch is needed.
        when (span) {
            is SpanDescriptor.Mark -> when (span.mark.type) {
                "bold" -> sb.setSpanIfValid(len, lo, hi, StyleSpan(Typeface.BOLD))
                "italic" -> sb.setSpanIfValid(len, lo, hi, StyleSpan(Typeface.ITALIC))
                "strike" -> sb.setSpanIfValid(len, lo, hi, StrikethroughSpan())
                "underline" -> sb.setSpanIfValid(len, lo, hi, UnderlineSpan())
                "code" -> {
                    sb.setSpanIfValid(len, lo, hi, TypefaceSpan("monospace"))
                    // the translucent white background sits under the monospace font to set inline
                    // code apart.
                    sb.setSpanIfValid(len, lo, hi, BackgroundColorSpan(0x33FFFFFF))
                }
                "link" -> {
                    sb.setSpanIfValid(len, lo, hi, ForegroundColorSpan(accent))
                    sb.setSpanIfValid(len, lo, hi, UnderlineSpan())
                }
            }
            is SpanDescriptor.InlineAtom -> {
                val node = span.node
                when (node.type) {
                    "proseIcon" -> {
                        // if lucideAndroidPath gives no path for the name, a plain ◇ chip is drawn
                        // instead of the icon.
                        val path = lucideAndroidPath(node.attrs["name"] as? String)
                        if (path != null) {
                            // blend with t = 0.85 moves each accent channel 85 % of the way toward
                            // white, giving a pale tint of the accent.
                            sb.setSpanIfValid(len, lo, hi, IconAtomSpan(path, blend(accent, Color.WHITE, 0.85f)))
                        } else {
                            sb.setSpanIfValid(len, lo, hi, ChipSpan("◇", chipFill(accent), chipText(accent)))
                        }
                    }
                    "badge" -> {
                        val c = badgeColorArgb(node.attrs["color"] as? String)
                        val solid = (node.attrs["variant"] as? String) == "solid"
                        // solid badges force full alpha on the palette colour; other variants keep
                        // its rgb with alpha 0x2A. For "green", the rgb 0x22C55E is kept and only
                        // the alpha byte changes.
                        val fill = if (solid) c or 0xFF000000.toInt() else (c and 0x00FFFFFF) or 0x2A000000
                        val txt = if (solid) Color.WHITE else blend(c, Color.WHITE, 0.25f)
                        sb.setSpanIfValid(len, lo, hi, ChipSpan(atomLabel(node), fill, txt))
                    }
                    "mathInline" -> {
                        // a missing, non-string or blank expression yields a "math" chip rather
                        // than an empty formula.
                        val expr = (node.attrs["expression"] as? String)?.takeIf { it.isNotBlank() }
                        if (expr != null) {
                            sb.setSpanIfValid(len, lo, hi, MathAtomSpan(expr, blend(accent, Color.WHITE, 0.9f), false))
                        } else {
                            sb.setSpanIfValid(len, lo, hi, ChipSpan("math", chipFill(accent), chipText(accent)))
                        }
                    }
                    "docLink" -> {
                        val docId = (node.attrs["docId"] as? String)?.takeIf { it.isNotEmpty() }
                        // the label comes first from docLabelFor(docId), then the node's label
                        // attr, then "Untitled"; an empty string at any step falls to the next.
                        // The icon name below follows the same chain, ending at "link".
                        val label = docId?.let(docLabelFor)?.takeIf { it.isNotEmpty() }
                            ?: (node.attrs["label"] as? String)?.takeIf { it.isNotEmpty() }
                            ?: "Untitled"
                        val iconName = docId?.let(docIconFor)?.takeIf { it.isNotEmpty() }
                            ?: (node.attrs["icon"] as? String)?.takeIf { it.isNotEmpty() }
                            ?: "link"
                        val iconPath = lucideAndroidPath(iconName)
                        sb.setSpanIfValid(
                            len, lo, hi,
                            LinkChipSpan(docId, label, iconPath, 0xFFCBD5E1.toInt(), 0x55FFFFFF),
                        )
                    }
                    else -> {
                        // mention, kbd and other inline atoms.
                        sb.setSpanIfValid(len, lo, hi, ChipSpan(atomLabel(node), chipFill(accent), chipText(accent)))
                    }
                }
            }
            is SpanDescriptor.BlockAtom -> {
                val node = span.node
                // a mathBlock with a blank expression does not match the fileBlock branch, so it
                // gets only the background decoration.
                val mathExpr = if (node.type == "mathBlock") {
                    (node.attrs["expression"] as? String)?.takeIf { it.isNotBlank() }
                } else null
                when {
                    mathExpr != null -> {
                        // mathblock carries its expression.
                        sb.setSpanIfValid(len, lo, hi, MathAtomSpan(mathExpr, blend(accent, Color.WHITE, 0.9f), true))
                    }
                    node.type == "fileBlock" -> {
                        // file/image/video attachment block.
                        val uploadId = node.attrs["uploadId"] as? String ?: ""
                        val docId = node.attrs["docId"] as? String
                        val filename = node.attrs["filename"] as? String ?: ""
                        val mime = node.attrs["mimeType"] as? String ?: ""
                        val sizeStr = node.attrs["fileSize"] as? String
                        // tap target over the full range.
                        sb.setSpanIfValid(len, lo, hi, FileBlockTapSpan(uploadId, docId, filename, mime))
                        // inline image/video preview when a bitmap is available.
                        val bmp = if (mime.startsWith("image/") || mime.startsWith("video/")) {
                            // imageFor is called only for image/ or video/ mime types, so other
                            // attachments never ask for a bitmap.
                            imageFor(node)
                        } else {
                            null
                        }
                        if (bmp != null) {
                            sb.setSpanIfValid(len, lo, hi, ImageSpan(bmp))
                        } else {
                            // other types or media without a bitmap →
                            // file card with lucide mime glyph + size.
                            val name = filename.ifEmpty { "file" }
                            val glyphPath = lucideAndroidPath(fileGlyphName(mime, filename))
                            // e.g. "12900" bytes gives "12.6 KB"; a null, unparseable or
                            // non-positive size gives "".
                            val sizeLabel = humanFileSize(sizeStr)   // "12.3 KB" etc.
                            sb.setSpanIfValid(len, lo, hi, FileChipSpan(name, glyphPath, sizeLabel, accent))
                        }
                    }
                    else -> {
                        // other block atoms: background decoration only.
                        sb.setSpanIfValid(len, lo, hi, BackgroundColorSpan(0x22FFFFFF))
                    }
                }
            }
            is SpanDescriptor.AccentBar -> {
                sb.setSpanIfValid(len, lo, hi, QuoteSpan(accent))
            }
            is SpanDescriptor.CalloutBlock -> {
                val c = calloutColorArgb(span.kind)
                sb.setSpanIfValid(len, lo, hi, QuoteSpan(c))
                // the tint keeps the callout colour's rgb with alpha 0x1E, so it is lighter than
                // the bar drawn by the QuoteSpan.
                sb.setSpanIfValid(len, lo, hi, BackgroundColorSpan((c and 0x00FFFFFF) or 0x1E000000))
            }
            is SpanDescriptor.RuleLine -> {
                // hide the marker text; RuleLineSpan draws the line.
                sb.setSpanIfValid(len, lo, hi, ForegroundColorSpan(Color.TRANSPARENT))
                // the foreground span above makes the marker text transparent, so only the drawn
                // line shows.
                sb.setSpanIfValid(len, lo, hi, RuleLineSpan(0x40FFFFFF))
            }
            is SpanDescriptor.ListMarker -> {
                // dimmed list glyph.
                sb.setSpanIfValid(len, lo, hi, ForegroundColorSpan(0x99FFFFFF.toInt()))
            }
        }
    }

    // the builder itself is returned as the CharSequence, spans attached.
    return sb
}

private fun SpannableStringBuilder.setSpanIfValid(
    len: Int,
    lo: Int,
    hi: Int,
    span: Any,
) {
    // rejects negative starts, ends past the text, and empty or reversed ranges. With len 10, a
    // range of 8..12 is dropped, not clipped. Exclusive-exclusive flags mean text typed at either
    // edge is not covered by the span.
    if (lo < 0 || lo > len || hi > len || lo > hi || hi <= lo) return
    setSpan(span, lo, hi, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
}

/**
 * only levels 1 to 4 get distinct sizes; any other level, including 0 or negative, gets 1.05.
 */
private fun headingScale(level: Int): Float = when (level) {
    1 -> 1.70f; 2 -> 1.45f; 3 -> 1.25f; 4 -> 1.12f; else -> 1.05f
}

/**
 * each atom type falls back to a fixed word when its attr is missing or empty; unknown types show
 * their type name.
 */
private fun atomLabel(node: PMNode): String = when (node.type) {
    "proseIcon" -> "◇"
    "mention" -> "@" + ((node.attrs["label"] as? String)?.takeIf { it.isNotEmpty() } ?: "user")
    "docLink" -> (node.attrs["label"] as? String)?.takeIf { it.isNotEmpty() } ?: "doc"
    "mathInline" -> (node.attrs["expression"] as? String).orEmpty().ifEmpty { "math" }
    "badge" -> (node.attrs["label"] as? String).orEmpty().ifEmpty { "badge" }
    "kbd" -> (node.attrs["value"] as? String).orEmpty().ifEmpty { "key" }
    else -> node.type
}

/**
 * keeps the accent's rgb and replaces its alpha with 0x33.
 */
private fun chipFill(accent: Int): Int = (accent and 0x00FFFFFF) or 0x33000000   // 20 % alpha
private fun chipText(accent: Int): Int = blend(accent, Color.WHITE, 0.25f)

internal fun blend(a: Int, b: Int, t: Float): Int {
    // linear interpolation per channel, truncated toward zero and clamped to 0..255. E.g. channel
    // 124 toward 255 at t 0.85 gives 124 + 131 × 0.85 = 235.35, so 235. Color.rgb makes the result
    // fully opaque, dropping both inputs' alpha.
    fun ch(s: Int, e: Int) = ((s + (e - s) * t).toInt()).coerceIn(0, 255)
    return Color.rgb(
        ch(Color.red(a), Color.red(b)),
        ch(Color.green(a), Color.green(b)),
        ch(Color.blue(a), Color.blue(b)),
    )
}

/**
 * the name is trimmed and lowercased first, so " Success " matches; null or unknown names get the
 * neutral grey.
 */
private fun badgeColorArgb(name: String?): Int = when (name?.trim()?.lowercase()) {
    "green", "success" -> 0xFF22C55E.toInt()
    "orange", "warning" -> 0xFFF97316.toInt()
    "red", "error" -> 0xFFEF4444.toInt()
    "amber", "yellow" -> 0xFFF59E0B.toInt()
    "blue", "primary" -> 0xFF3B82F6.toInt()
    "indigo" -> 0xFF6366F1.toInt()
    "cyan", "teal" -> 0xFF06B6D4.toInt()
    "purple", "violet" -> 0xFF8B5CF6.toInt()
    "pink" -> 0xFFEC4899.toInt()
    else -> 0xFF94A3B8.toInt()   // neutral / unknown
}

/// map a file's mime+extension to a lucide icon name for the file chip.
private fun fileGlyphName(mime: String, filename: String): String {
    // no dot yields an empty extension; for "a.tar.gz" only "gz" is taken.
    val ext = filename.substringAfterLast('.', "").lowercase()
    // checks run in order, so mime prefixes win over the extension. An image/ mime with a .zip
    // name shows "image", and text/csv with a .csv name shows the spreadsheet glyph before the
    // text/ check is reached.
    return when {
        mime.startsWith("image/") -> "image"
        mime.startsWith("video/") -> "film"
        mime.startsWith("audio/") -> "music"
        mime == "application/pdf" || ext == "pdf" -> "file-text"
        ext in setOf("zip", "tar", "gz", "bz2", "xz", "rar", "7z", "zst", "lz4") -> "file-archive"
        ext in setOf("xls", "xlsx", "ods", "csv") -> "file-spreadsheet"
        mime.startsWith("text/") || ext in setOf("md", "txt", "json", "xml", "js", "ts", "kt", "swift", "rs", "py", "html", "css", "sh") -> "file-code"
        else -> "file"
    }
}

/// format a byte count (the filesize string the node stores) into "12.3 KB"
/// / "4.5 MB" / "1.2 GB". null/unparseable/non-positive → "".
private fun humanFileSize(s: String?): String {
    val bytes = s?.toLongOrNull() ?: return ""
    if (bytes <= 0) return ""
    val units = arrayOf("KB", "MB", "GB", "TB")
    var v = bytes.toDouble()
    // sizes under 1024 are shown in plain bytes, e.g. "500 B".
    if (v < 1024) return "$bytes B"
    var i = -1
    // i stops at the last unit, so very large sizes stay in TB with a value above 1024.
    while (v >= 1024 && i < units.lastIndex) { v /= 1024; i++ }
    // String.format uses the default locale, so the decimal separator may be a comma.
    return String.format("%.1f %s", v, units[i])
}

/**
 * the same trim and lowercase rule as the badge palette applies; null or unknown kinds get grey.
 */
private fun calloutColorArgb(kind: String?): Int = when (kind?.trim()?.lowercase()) {
    "tip", "success" -> 0xFF22C55E.toInt()
    "warning", "caution" -> 0xFFF59E0B.toInt()
    "danger", "error" -> 0xFFEF4444.toInt()
    "important" -> 0xFF8B5CF6.toInt()
    "info", "note" -> 0xFF3B82F6.toInt()
    else -> 0xFF94A3B8.toInt()
}
