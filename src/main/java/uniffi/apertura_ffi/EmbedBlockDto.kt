/*
 * Mutable record of one block: a kind string and its text.
 */
package uniffi.apertura_ffi

data class EmbedBlockDto (
    var `kind`: kotlin.String, 
    var `text`: kotlin.String
) {
    companion object
}
