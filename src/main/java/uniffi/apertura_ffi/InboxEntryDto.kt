/*
 * Holds one inbox entry as mutable fields; messageId, senderId, senderName and preview may be
 * null, and the other fields are required.
 */
package uniffi.apertura_ffi

data class InboxEntryDto (
    var `id`: kotlin.String, 
    var `kind`: kotlin.String, 
    var `channelDocId`: kotlin.String, 
    var `messageId`: kotlin.String?, 
    var `senderId`: kotlin.String?, 
    var `senderName`: kotlin.String?, 
    var `preview`: kotlin.String?, 
    var `ts`: kotlin.Long, 
    var `read`: kotlin.Boolean
) {
    companion object
}
