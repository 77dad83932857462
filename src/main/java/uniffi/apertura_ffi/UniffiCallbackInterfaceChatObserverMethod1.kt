/*
 * JNA callback shape that passes a channel document id and a user id, both serialized buffers, to
 * the observer behind a handle.
 */
package uniffi.apertura_ffi

import com.sun.jna.Pointer

internal interface UniffiCallbackInterfaceChatObserverMethod1 : com.sun.jna.Callback {
    fun callback(`uniffiHandle`: Long, `channelDocId`: RustBuffer.ByValue, `userId`: RustBuffer.ByValue, uniffiOutReturn: Pointer, uniffiCallStatus: UniffiRustCallStatus, 
    )
}
