package sh.cou.aperturo.editor

/** Half-open UTF-16 range [location, location+length). */
data class CharRange(val location: Int, val length: Int) {
    /**
     * Example: location 3, length 4 gives 7, the first index past the range.
     */
    val endExclusive: Int get() = location + length
}
