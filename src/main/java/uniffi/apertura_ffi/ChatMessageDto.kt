/*
 * Holds one chat record as a data class whose eleven var fields all feed equals, hashCode and
 * copy; targetId and replyTo may be null.
 */
package uniffi.apertura_ffi

// Record types
data class ChatMessageDto (
    var `recordKind`: kotlin.String, 
    var `id`: kotlin.String, 
    var `targetId`: kotlin.String?, 
    var `senderId`: kotlin.String, 
    var `channelDocId`: kotlin.String, 
    var `periodId`: kotlin.String, 
    var `ts`: kotlin.Long, 
    var `content`: kotlin.String, 
    var `mentions`: List<kotlin.String>, 
    var `replyTo`: kotlin.String?, 
    var `isLocal`: kotlin.Boolean
) {
    companion object
}
