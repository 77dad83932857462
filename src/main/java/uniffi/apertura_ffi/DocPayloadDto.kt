/*
 * Document record: id, markdown, optional title, a child TreeNode list and an optional
 * metaFieldsJson string.
 */
package uniffi.apertura_ffi

data class DocPayloadDto (
    var `docId`: kotlin.String, 
    var `markdown`: kotlin.String, 
    var `title`: kotlin.String?, 
    var `children`: List<TreeNode>, 
    var `metaFieldsJson`: kotlin.String?
) {
    companion object
}
