/*
 * JNA callback shape that passes a serialized state buffer to the observer behind a handle, with a
 * return pointer and a call status.
 */
package uniffi.apertura_ffi

import com.sun.jna.Pointer

internal interface UniffiCallbackInterfaceOpenDocObserverMethod0 : com.sun.jna.Callback {
    fun callback(`uniffiHandle`: Long, `state`: RustBuffer.ByValue, uniffiOutReturn: Pointer, uniffiCallStatus: UniffiRustCallStatus, 
    )
}
