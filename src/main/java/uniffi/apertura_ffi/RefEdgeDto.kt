/*
 * A pair of strings, source and target; data-class equality compares both.
 */
package uniffi.apertura_ffi

data class RefEdgeDto (
    var `source`: kotlin.String, 
    var `target`: kotlin.String
) {
    companion object
}
