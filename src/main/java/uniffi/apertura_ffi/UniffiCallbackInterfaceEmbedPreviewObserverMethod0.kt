/*
 * JNA callback shape that passes a document id and its preview, both serialized buffers, to the
 * observer behind a handle.
 */
package uniffi.apertura_ffi

import com.sun.jna.Pointer

internal interface UniffiCallbackInterfaceEmbedPreviewObserverMethod0 : com.sun.jna.Callback {
    fun callback(`uniffiHandle`: Long, `docId`: RustBuffer.ByValue, `preview`: RustBuffer.ByValue, uniffiOutReturn: Pointer, uniffiCallStatus: UniffiRustCallStatus, 
    )
}
