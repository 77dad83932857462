/*
 * Holds one search hit: required docId, label, snippet and Double rank, with nullable parentId,
 * kind, pageType and spaceId.
 */
package uniffi.apertura_ffi

data class SearchHitDto (
    var `docId`: kotlin.String,
    var `parentId`: kotlin.String?,
    var `label`: kotlin.String,
    var `kind`: kotlin.String?,
    var `pageType`: kotlin.String?,
    var `snippet`: kotlin.String,
    var `rank`: kotlin.Double,
    var `spaceId`: kotlin.String?
) {
    companion object
}
