/*
 * Single-method JNA callback that receives callback data and an I64 result struct by value.
 */
package uniffi.apertura_ffi

internal fun interface UniffiForeignFutureCompleteI64 : com.sun.jna.Callback {
    fun callback(`callbackData`: Long, `result`: UniffiForeignFutureResultI64.UniffiByValue, )
}
