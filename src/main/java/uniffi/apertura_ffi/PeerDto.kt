/*
 * Holds one peer as mutable fields: an unsigned clientId, several nullable fields including a
 * cursor selection, and an isLocal flag.
 */
package uniffi.apertura_ffi

data class PeerDto (
    var `clientId`: kotlin.ULong, 
    var `name`: kotlin.String?, 
    var `color`: kotlin.String?, 
    var `userId`: kotlin.String?, 
    var `publicKey`: kotlin.String?, 
    var `cursor`: SelectionDto?, 
    var `extraJson`: kotlin.String?, 
    var `isLocal`: kotlin.Boolean
) {
    companion object
}
