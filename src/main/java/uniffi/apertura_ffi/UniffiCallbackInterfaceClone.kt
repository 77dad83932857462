/*
 * JNA callback that takes a handle and returns a Long; it may throw InternalException.
 */
package uniffi.apertura_ffi

internal interface UniffiCallbackInterfaceClone : com.sun.jna.Callback {
    @Throws(InternalException::class)
    fun callback(`handle`: Long, ): Long
}
