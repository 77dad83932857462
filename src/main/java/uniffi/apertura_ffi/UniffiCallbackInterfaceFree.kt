/*
 * JNA callback that takes a handle and returns nothing; it may throw InternalException.
 */
package uniffi.apertura_ffi

internal interface UniffiCallbackInterfaceFree : com.sun.jna.Callback {
    @Throws(InternalException::class)
    fun callback(`handle`: Long, )
}
