/*
 * Mutable record of one device session: ids, an optional device name, and ULong timestamps, with
 * lastUsedAt nullable.
 */
package uniffi.apertura_ffi

data class DeviceSessionDto (
    var `id`: kotlin.String, 
    var `keyId`: kotlin.String, 
    var `deviceName`: kotlin.String?, 
    var `issuedAt`: kotlin.ULong, 
    var `expiresAt`: kotlin.ULong, 
    var `lastUsedAt`: kotlin.ULong?
) {
    companion object
}
