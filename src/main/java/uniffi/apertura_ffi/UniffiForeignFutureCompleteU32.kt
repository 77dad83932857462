/*
 * Single-method JNA callback that receives callback data and a U32 result struct by value.
 */
package uniffi.apertura_ffi

internal fun interface UniffiForeignFutureCompleteU32 : com.sun.jna.Callback {
    fun callback(`callbackData`: Long, `result`: UniffiForeignFutureResultU32.UniffiByValue, )
}
