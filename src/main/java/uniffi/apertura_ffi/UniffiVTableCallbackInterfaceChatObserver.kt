/*
 * Mirrors a native struct of four function entries, laid out as free, clone, then the two chat
 * notifications. Entries start null and are set through the constructor or copied from another
 * table by uniffiSetValue, and the ByValue subclass lets JNA pass the struct by value.
 */
package uniffi.apertura_ffi

import com.sun.jna.Structure

/**
 * This order fixes the native memory layout and must match the native struct.
 */
@Structure.FieldOrder("uniffiFree", "uniffiClone", "onChatMessagesChanged", "onChatTyping")
internal open class UniffiVTableCallbackInterfaceChatObserver(
    @JvmField var uniffiFree: UniffiCallbackInterfaceFree? = null,
    @JvmField var uniffiClone: UniffiCallbackInterfaceClone? = null,
    @JvmField var onChatMessagesChanged: UniffiCallbackInterfaceChatObserverMethod0? = null,
    @JvmField var onChatTyping: UniffiCallbackInterfaceChatObserverMethod1? = null,
) : Structure() {
    internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceChatObserver) {
        uniffiFree = other.uniffiFree
        uniffiClone = other.uniffiClone
        onChatMessagesChanged = other.onChatMessagesChanged
        onChatTyping = other.onChatTyping
    }

    class UniffiByValue(
        uniffiFree: UniffiCallbackInterfaceFree? = null,
        uniffiClone: UniffiCallbackInterfaceClone? = null,
        onChatMessagesChanged: UniffiCallbackInterfaceChatObserverMethod0? = null,
        onChatTyping: UniffiCallbackInterfaceChatObserverMethod1? = null,
    ) : UniffiVTableCallbackInterfaceChatObserver(uniffiFree, uniffiClone, onChatMessagesChanged, onChatTyping),
        Structure.ByValue
}
