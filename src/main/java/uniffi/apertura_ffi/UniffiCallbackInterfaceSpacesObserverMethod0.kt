/*
 * JNA callback shape that passes a serialized spaces list and a selected id, both as buffers, to
 * the observer behind a handle.
 */
package uniffi.apertura_ffi

import com.sun.jna.Pointer

internal interface UniffiCallbackInterfaceSpacesObserverMethod0 : com.sun.jna.Callback {
    fun callback(`uniffiHandle`: Long, `spaces`: RustBuffer.ByValue, `selectedId`: RustBuffer.ByValue, uniffiOutReturn: Pointer, uniffiCallStatus: UniffiRustCallStatus, 
    )
}
