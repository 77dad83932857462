/*
 * Holds one node of a tree as plain mutable values; nullable fields may be absent, and childCount
 * is unsigned, so it can't be negative.
 */
package uniffi.apertura_ffi

data class TreeNode (
    var `id`: kotlin.String, 
    var `label`: kotlin.String, 
    var `order`: kotlin.Double, 
    var `pageType`: kotlin.String?, 
    var `icon`: kotlin.String?, 
    var `color`: kotlin.String?, 
    var `kind`: kotlin.String?, 
    var `childCount`: kotlin.UInt, 
    var `metaJson`: kotlin.String?, 
    var `parentId`: kotlin.String?, 
    var `updatedAt`: kotlin.Long?
) {
    

    
}
