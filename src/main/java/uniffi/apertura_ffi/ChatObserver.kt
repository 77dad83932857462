/*
 * Defines a callback contract that receives either a list of messages or a channel and user pair
 * signalling typing.
 */
package uniffi.apertura_ffi

// Callback interfaces
interface ChatObserver {
    fun `onChatMessagesChanged`(`messages`: List<ChatMessageDto>)
    fun `onChatTyping`(`channelDocId`: kotlin.String, `userId`: kotlin.String)
    
    companion object
}
