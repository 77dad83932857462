/*
 * JNA callback through which native code hands Kotlin a Long and a poll result.
 */
package uniffi.apertura_ffi

import com.sun.jna.Callback

interface UniffiRustFutureContinuationCallback : Callback {
    @Throws(InternalException::class)
    fun callback(data: Long, pollResult: Byte)
}
