package sh.cou.aperturo.app

import uniffi.apertura_ffi.ChatMessageDto

/** Replaces the chat log with `messages`. */
internal fun updateChatMessages(model: AppViewModel, messages: List<ChatMessageDto>) {
    // Replaces the log rather than appending, so callers pass every message.
    model._chatMessages.value = messages
}
