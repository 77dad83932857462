/*
 * JNA callback shape that passes a serialized peers buffer to the observer behind a handle, with a
 * return pointer and a call status.
 */
package uniffi.apertura_ffi

import com.sun.jna.Pointer

internal interface UniffiCallbackInterfaceOpenSpaceObserverMethod2 : com.sun.jna.Callback {
    fun callback(`uniffiHandle`: Long, `peers`: RustBuffer.ByValue, uniffiOutReturn: Pointer, uniffiCallStatus: UniffiRustCallStatus, 
    )
}
