/*
 * Turns an identity's public key into a stable colour identity. It hashes the key to pick a
 * primary name and a neutral name, then maps those names to hue and saturation tables. Those
 * values are fed through an HSL→RGB conversion to produce opaque ARGB ints for accents and tinted
 * surfaces. A WCAG luminance check, run on the same HSL math without rounding, decides whether a
 * colour counts as light. Nothing is cached and all state is read-only tables, so every call is a
 * pure function of its arguments.
 */
package sh.cou.aperturo.design

import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * Maps an identity's public key to a fixed (primary, neutral) colour pair. There is no
 * picker: the pubkey determines the colour. Pure math with no Android dependency, so the
 * derivation is JVM-testable. HSL→RGB conversion lives here and yields plain ARGB ints.
 */
object IdentityPalette {

    /** The primary colour names an identity can derive to, in ladder order. */
    val primaries = listOf(
        "red", "coral", "orange", "amber", "yellow", "chartreuse", "lime", "green",
        "jade", "emerald", "teal", "cyan", "sky", "blue", "sapphire", "indigo",
        "violet", "purple", "fuchsia", "magenta", "pink", "rose", "oxidized",
    )

    /** The neutral names an identity can derive to. */
    val neutrals = listOf(
        "slate", "gray", "zinc", "neutral", "stone", "cobblestone", "bedrock",
        "cream", "sand", "bark", "sage", "moss",
        "lavender", "blush", "wine", "copper", "oxidized", "mint",
        "peach", "fog", "mist", "mauve", "dusk",
    )

    // Hue angle in degrees per named primary; unknown names fall back to 217 in `hue`.
    private val primaryHues = mapOf(
        "red" to 0.0, "coral" to 16.0, "orange" to 24.0, "amber" to 38.0, "yellow" to 48.0,
        "chartreuse" to 75.0, "lime" to 84.0, "green" to 142.0, "jade" to 152.0, "emerald"
            to 160.0,
        "teal" to 173.0, "cyan" to 189.0, "sky" to 199.0, "blue" to 217.0, "sapphire" to 225.0,
        "indigo" to 239.0, "violet" to 258.0, "purple" to 271.0, "fuchsia" to 292.0, "magenta"
            to 310.0,
        "pink" to 330.0, "rose" to 350.0, "oxidized" to 168.0,
    )

    // Preferred (primary, neutral) pairings.
    val curatedThemes = listOf(
        "amber" to "stone", "teal" to "sage", "rose" to "mauve", "sky" to "slate",
        "violet" to "lavender", "emerald" to "moss", "orange" to "sand", "cyan" to "fog",
        "pink" to "blush", "blue" to "zinc", "coral" to "cream", "jade" to "mint",
        "indigo" to "mist", "sapphire" to "dusk", "fuchsia" to "wine",
    )

    // Each neutral's faint surface tint as (hueDeg, sat). The `neutral` feel carries none,
    // so its surface stays achromatic.
    val neutralTints = mapOf(
        "slate" to Pair(215.0, 0.12), "gray" to Pair(220.0, 0.06), "zinc" to Pair(240.0, 0.04),
        "neutral" to Pair(0.0, 0.0), "stone" to Pair(30.0, 0.05), "cobblestone" to Pair(210.0, 0.07),
        "bedrock" to Pair(222.0, 0.05), "cream" to Pair(45.0, 0.12), "sand" to Pair(40.0, 0.15),
        "bark" to Pair(25.0, 0.18), "sage" to Pair(110.0, 0.10), "moss" to Pair(130.0, 0.14),
        "lavender" to Pair(260.0, 0.14), "blush" to Pair(350.0, 0.12), "wine" to Pair(345.0, 0.20),
        "copper" to Pair(22.0, 0.25), "oxidized" to Pair(168.0, 0.15), "mint" to Pair(160.0, 0.12),
        "peach" to Pair(28.0, 0.18), "fog" to Pair(200.0, 0.07), "mist" to Pair(210.0, 0.05),
        "mauve" to Pair(290.0, 0.10), "dusk" to Pair(250.0, 0.10),
    )

    /**
     * Derive the (primary, neutral) names from the active pubkey: primary by a `h*31 + c`
     * rolling hash over the pubkey's UTF-16 code units, modulo the primary count; neutral by
     * the same rolling hash over the reversed units, seeded with `0x9e3779b9 xor` the primary
     * hash so it is not correlated with the primary, modulo the neutral count.
     */
    fun derive(pubKey: String): Pair<String, String> {
        // Kotlin `Char` is a UTF-16 code unit.
        val units = pubKey.map { it.code }
        var hash = 0
        // Subtracting the hash from itself shifted by 5 multiplies by 31. For "ab" the hash goes 0
        // → 97 → 97*31+98 = 3105, and 3105 % 23 = 0 gives "red". An empty key leaves the hash at
        // 0, so it also gives "red".
        for (c in units) hash = (hash shl 5) - hash + c              // h*31 + c, wrapping as Int
        // The hash is widened to Long before abs because abs(Int.MIN_VALUE) stays negative as an
        // Int, which would produce a negative list index.
        val primary = primaries[(abs(hash.toLong()) % primaries.size).toInt()]
        var h0 = 0x9e3779b9.toInt() xor hash                         // reseeds the basis from the primary hash
        for (c in units.asReversed()) h0 = (h0 shl 5) - h0 + c        // h*31 + c over the reversed units
        val neutral = neutrals[(abs(h0.toLong()) % neutrals.size).toInt()]
        return primary to neutral
    }

    /** Canonical hue angle for a named primary. */
    fun hue(primary: String): Double = primaryHues[primary] ?: 217.0

    // Accent colours minted from the primary's hue at fixed saturation and lightness.
    fun accent(primary: String): Int = hslToArgb(hue(primary), s = 0.82, l = 0.58)
    /**
     * The three accents share one hue and step lightness up (0.58, 0.68, 0.75) while easing
     * saturation down. Swatch is the palest of the three.
     */
    fun accentSoft(primary: String): Int = hslToArgb(hue(primary), s = 0.80, l = 0.68)
    fun swatch(primary: String): Int = hslToArgb(hue(primary), s = 0.70, l = 0.75)

    /** HSL to RGB, channels rounded and clamped to 0..255, returned as an opaque ARGB Int. */
    fun hslToArgb(h: Double, s: Double, l: Double): Int {
        // This is the chroma, the spread between the largest and smallest channel. It peaks at l =
        // 0.5 and is zero at l = 0 or 1.
        val c = (1 - abs(2 * l - 1)) * s
        val hp = (h % 360) / 60
        // x is the middle channel's value. Worked example for accent("blue") with h=217, s=0.82,
        // l=0.58: c = 0.6888, hp ≈ 3.617, and x ≈ 0.264.
        val x = c * (1 - abs(hp % 2.0 - 1))
        val (r1, g1, b1) = when {
            hp < 1 -> Triple(c, x, 0.0)
            hp < 2 -> Triple(x, c, 0.0)
            hp < 3 -> Triple(0.0, c, x)
            hp < 4 -> Triple(0.0, x, c)
            // Each unit of hp is a 60° sector. Blue's hp of 3.617 falls in the `hp < 4` branch,
            // giving (0, 0.264, 0.6888).
            hp < 5 -> Triple(x, 0.0, c)
            else -> Triple(c, 0.0, x)
        }
        // Adding m to every channel shifts the triple so that the midpoint of max and min equals
        // l. For blue, m = 0.58 − 0.3444 = 0.2356.
        val m = l - c / 2
        // Clamping guards against s or l outside 0..1, which would push (v + m) past the 0..1
        // range. Blue's channels round to 60, 127, 236, which packs as 0xFF3C7FEC.
        fun ch(v: Double) = ((v + m) * 255).roundToInt().coerceIn(0, 255)
        val r = ch(r1); val g = ch(g1); val b = ch(b1)
        return (0xFF shl 24) or (r shl 16) or (g shl 8) or b
    }

    /**
     * Neutral-tinted surface colour: the neutral's faint hue/sat (from `neutralTints`) at a
     * given lightness, with the saturation scaled by `satScale`. Unknown neutrals fall back
     * to (240, 0.04).
     */
    fun neutralSurface(neutral: String, light: Double, satScale: Double = 0.5): Int {
        // The fallback equals zinc's own tint. The default satScale of 0.5 halves the saturation,
        // so for example sage's 0.10 renders at 0.05.
        val (hue, sat) = neutralTints[neutral] ?: Pair(240.0, 0.04)
        return hslToArgb(hue, s = sat * satScale, l = light)
    }

    /**
     * Light/dark split over the unrounded channels: true when black contrasts at least as
     * well as white against the colour, using WCAG relative luminance and contrast ratios.
     */
    fun isLight(h: Double, s: Double, l: Double): Boolean {
        // The unrounded channels are used so that the split reflects the HSL input itself rather
        // than 8-bit quantisation.
        val (r, g, b) = rgbChannels(h, s, l)
        val lum = wcagLuminance(r, g, b)
        // The 1.05 is white's luminance of 1 plus 0.05, and the 0.05 on the next line is black's
        // luminance of 0 plus 0.05.
        val contrastWhite = 1.05 / (lum + 0.05)
        val contrastBlack = (lum + 0.05) / 0.05
        // Black wins when (lum + 0.05)² ≥ 0.0525, which works out to a luminance of about 0.179 or
        // higher.
        return contrastBlack >= contrastWhite
    }

    /** Unrounded sRGB channels for (h,s,l), using the same HSL→RGB math as `hslToArgb`. */
    private fun rgbChannels(h: Double, s: Double, l: Double): Triple<Double, Double, Double> {
        // This mirrors hslToArgb step for step. Any change to one must be copied to the other, or
        // isLight will judge a colour different from the one actually drawn.
        val c = (1 - abs(2 * l - 1)) * s
        val hp = (h % 360) / 60
        val x = c * (1 - abs(hp % 2.0 - 1))
        val (r1, g1, b1) = when {
            hp < 1 -> Triple(c, x, 0.0)
            hp < 2 -> Triple(x, c, 0.0)
            hp < 3 -> Triple(0.0, c, x)
            hp < 4 -> Triple(0.0, x, c)
            hp < 5 -> Triple(x, 0.0, c)
            else -> Triple(c, 0.0, x)
        }
        val m = l - c / 2
        // Unlike hslToArgb, these channels are not clamped. Inputs outside 0..1 therefore reach
        // linearize unchanged.
        return Triple(r1 + m, g1 + m, b1 + m)
    }

    // WCAG 2.1 sRGB → linear-light channel conversion (0.03928 / 12.92 / 0.055 / 1.055 / 2.4).
    private fun linearize(c: Double): Double =
        if (c <= 0.03928) c / 12.92 else ((0.055 + c) / 1.055).pow(2.4)

    // WCAG 2.1 relative luminance — standard weights 0.2126 / 0.7152 / 0.0722.
    private fun wcagLuminance(r: Double, g: Double, b: Double): Double =
        0.2126 * linearize(r) + 0.7152 * linearize(g) + 0.0722 * linearize(b)
}
