/*
 * JNA callback shape that passes a serialized payload buffer to the observer behind a handle, with
 * a return pointer and a call status.
 */
package uniffi.apertura_ffi

import com.sun.jna.Pointer

internal interface UniffiCallbackInterfaceOpenDocObserverMethod2 : com.sun.jna.Callback {
    fun callback(`uniffiHandle`: Long, `payload`: RustBuffer.ByValue, uniffiOutReturn: Pointer, uniffiCallStatus: UniffiRustCallStatus, 
    )
}
