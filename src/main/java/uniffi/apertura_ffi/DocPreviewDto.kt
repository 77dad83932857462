/*
 * Preview record holding an optional title and a list of EmbedBlockDto blocks.
 */
package uniffi.apertura_ffi

data class DocPreviewDto (
    var `title`: kotlin.String?, 
    var `blocks`: List<EmbedBlockDto>
) {
    companion object
}
