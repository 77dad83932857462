/*
 * Single-method JNA callback that receives callback data and a RustBuffer result struct by value.
 */
package uniffi.apertura_ffi

internal fun interface UniffiForeignFutureCompleteRustBuffer : com.sun.jna.Callback {
    fun callback(`callbackData`: Long, `result`: UniffiForeignFutureResultRustBuffer.UniffiByValue, )
}
