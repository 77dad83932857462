/*
 * Turns a native error buffer into an error value of type E.
 */
package uniffi.apertura_ffi

interface UniffiRustCallStatusErrorHandler<E> {
    fun lift(error_buf: RustBuffer.ByValue): E
}
