/*
 * Mutable record of an uploaded blob: id, filename, optional MIME type and unsigned size.
 */
package uniffi.apertura_ffi

/**
 * An uploaded blob.
 */
data class UploadDto (
    var `id`: kotlin.String, 
    var `filename`: kotlin.String, 
    var `mimeType`: kotlin.String?, 
    var `size`: kotlin.ULong
) {
    companion object
}
