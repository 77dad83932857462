/*
 * JNA callback shape that passes a serialized messages buffer to the observer behind a handle,
 * with a return pointer and a call status.
 */
package uniffi.apertura_ffi

import com.sun.jna.Pointer

internal interface UniffiCallbackInterfaceChatObserverMethod0 : com.sun.jna.Callback {
    fun callback(`uniffiHandle`: Long, `messages`: RustBuffer.ByValue, uniffiOutReturn: Pointer, uniffiCallStatus: UniffiRustCallStatus, 
    )
}
