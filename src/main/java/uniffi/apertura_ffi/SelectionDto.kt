/*
 * Pairs two unsigned values, anchor and head, with value-based equality and copy.
 */
package uniffi.apertura_ffi

data class SelectionDto (
    var `anchor`: kotlin.UInt,
    var `head`: kotlin.UInt
) {
    companion object
}
