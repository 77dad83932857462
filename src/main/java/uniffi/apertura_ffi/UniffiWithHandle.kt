/*
 * Declares an empty singleton object with no members or state.
 */
package uniffi.apertura_ffi

object UniffiWithHandle
