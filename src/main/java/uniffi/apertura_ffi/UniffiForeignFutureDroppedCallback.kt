/*
 * Public single-method JNA callback that receives only a handle Long.
 */
package uniffi.apertura_ffi

fun interface UniffiForeignFutureDroppedCallback : com.sun.jna.Callback {
    fun callback(`handle`: Long, )
}
