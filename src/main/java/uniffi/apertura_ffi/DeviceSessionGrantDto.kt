/*
 * Mutable record pairing a session id and token with a ULong expiry.
 */
package uniffi.apertura_ffi

data class DeviceSessionGrantDto (
    var `sessionId`: kotlin.String, 
    var `sessionToken`: kotlin.String, 
    var `expiresAt`: kotlin.ULong
) {
    companion object
}
