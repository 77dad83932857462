/*
 * Mutable record of a document id, its markdown text and an optional title.
 */
package uniffi.apertura_ffi

data class DocContentDto (
    var `docId`: kotlin.String, 
    var `markdown`: kotlin.String, 
    var `title`: kotlin.String?
) {
    companion object
}
