/*
 * Single-method JNA callback that receives callback data and a Void result struct by value.
 */
package uniffi.apertura_ffi

internal fun interface UniffiForeignFutureCompleteVoid : com.sun.jna.Callback {
    fun callback(`callbackData`: Long, `result`: UniffiForeignFutureResultVoid.UniffiByValue, )
}
