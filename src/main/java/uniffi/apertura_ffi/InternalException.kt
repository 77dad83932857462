/*
 * A plain exception type that carries only a message string.
 */
package uniffi.apertura_ffi

public class InternalException(message: String) : kotlin.Exception(message) {
}
