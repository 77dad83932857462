/*
 * Describes a space by its required id and label, plus a nullable kind and description.
 */
package uniffi.apertura_ffi

data class SpaceMeta (
    var `id`: kotlin.String,
    var `label`: kotlin.String,
    var `kind`: kotlin.String?,
    var `description`: kotlin.String?
) {
    companion object
}
