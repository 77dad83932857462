package sh.cou.aperturo.editor

/**
 * Pure document find logic — no Android types. A match list is a list of
 * doc-absolute ranges; prev/next navigation wraps.
 */
object DocSearch {
    /** Minimum term length that triggers a search. */
    const val MIN_TERM_LENGTH = 2

    /**
     * Case-insensitive, NON-overlapping substring matches of [term] in [text],
     * as doc-absolute char ranges. Returns empty for a term shorter than
     * [MIN_TERM_LENGTH] (including empty) and for a term that matches nothing.
     */
    fun findMatches(text: String, term: String): List<IntRange> {
        if (term.length < MIN_TERM_LENGTH) return emptyList()
        val haystack = text.lowercase()
        val needle = term.lowercase()
        val out = ArrayList<IntRange>()
        var from = 0
        // Stops once the rest of the text is shorter than the needle.
        while (from <= haystack.length - needle.length) {
            val i = haystack.indexOf(needle, from)
            if (i < 0) break
            out.add(i until i + needle.length)
            // Resuming after the match keeps matches non-overlapping: "aa" in "aaaa" gives 0..1
            // and 2..3.
            from = i + needle.length
        }
        return out
    }

    /**
     * Wrapping navigation index: prev/next step then wrap modulo [count].
     * Null when there are no matches.
     */
    fun wrapIndex(index: Int, count: Int): Int? {
        if (count <= 0) return null
        // The second modulo lifts negative steps into range: index -1 with count 5 gives 4.
        return ((index % count) + count) % count
    }
}
