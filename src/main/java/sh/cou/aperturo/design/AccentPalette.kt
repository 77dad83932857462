package sh.cou.aperturo.design

import java.security.MessageDigest

/**
 * Deterministic accent per id: the first four MD5 bytes of the id index the
 * ordered IdentityPalette primary list.
 */
object AccentPalette {
    fun index(id: String): Int {
        val bytes = MessageDigest.getInstance("MD5").digest(id.toByteArray(Charsets.UTF_8))
        // Little-endian join of the first four digest bytes, each masked to 0..255, so the result
        // stays in 0..2^32-1 and is never negative.
        val prefix = (bytes[0].toLong() and 0xff) or
            (bytes[1].toLong() and 0xff shl 8) or
            (bytes[2].toLong() and 0xff shl 16) or
            (bytes[3].toLong() and 0xff shl 24)
        // The remainder always indexes primaries; an empty list would throw here.
        return (prefix % IdentityPalette.primaries.size).toInt()
    }

    fun primaryName(id: String): String = IdentityPalette.primaries[index(id)]

    fun accent(id: String): Int = IdentityPalette.accent(primaryName(id))
}
