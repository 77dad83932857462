/*
 * Single-method JNA callback that receives callback data and an I32 result struct by value.
 */
package uniffi.apertura_ffi

internal fun interface UniffiForeignFutureCompleteI32 : com.sun.jna.Callback {
    fun callback(`callbackData`: Long, `result`: UniffiForeignFutureResultI32.UniffiByValue, )
}
