/*
 * Single-method JNA callback that receives callback data and an I8 result struct by value.
 */
package uniffi.apertura_ffi

internal fun interface UniffiForeignFutureCompleteI8 : com.sun.jna.Callback {
    fun callback(`callbackData`: Long, `result`: UniffiForeignFutureResultI8.UniffiByValue, )
}
