package sh.cou.aperturo.editor

/**
 * UTF-16 offset relative to the start of [range] → number of Unicode scalars
 * from the start of [range]. The offset is clamped to the range.
 */
fun utf16OffsetToScalarOffset(
    utf16OffsetInBlock: Int,
    range: CharRange,
    fullString: String
): Int {
    // Clamping keeps offsets past the range end at the range's full scalar count and negative
    // offsets at 0. For example, with range "a😀b", UTF-16 offset 3 gives 2 scalars.
    val target = (range.location + utf16OffsetInBlock).coerceIn(range.location, range.endExclusive)
    return fullString.codePointCount(range.location, target)
}

/**
 * Scalar offset from the start of [range] → absolute UTF-16 offset in [fullString].
 * The scalar offset is clamped to the number of scalars in the range.
 */
fun scalarOffsetToUtf16Offset(
    scalarOffset: Int,
    range: CharRange,
    fullString: String
): Int {
    // Clamping to 0 and the range's scalar count keeps offsetByCodePoints from throwing
    // IndexOutOfBoundsException on out-of-range input.
    val clampedScalar = scalarOffset.coerceIn(
        0, fullString.codePointCount(range.location, range.endExclusive)
    )
    return fullString.offsetByCodePoints(range.location, clampedScalar)
}
