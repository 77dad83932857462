/*
 * Single-method JNA callback that receives callback data and a U8 result struct by value.
 */
package uniffi.apertura_ffi

internal fun interface UniffiForeignFutureCompleteU8 : com.sun.jna.Callback {
    fun callback(`callbackData`: Long, `result`: UniffiForeignFutureResultU8.UniffiByValue, )
}
