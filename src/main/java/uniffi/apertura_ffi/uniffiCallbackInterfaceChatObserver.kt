/*
 * Bridges calls from Rust into a Kotlin ChatObserver implementation. Rust holds only a numeric
 * handle. Each callback object looks up the real observer in
 * FfiConverterTypeChatObserver.handleMap, lifts the RustBuffer arguments into Kotlin values and
 * invokes the matching method. Exceptions are caught and reported through the call status instead
 * of crossing the native boundary. The free and clone objects let Rust release or duplicate
 * entries in that map. Rust can call none of these until register has passed the vtable to the
 * native library.
 */
package uniffi.apertura_ffi

import com.sun.jna.Pointer

internal object uniffiCallbackInterfaceChatObserver {
    internal object onChatMessagesChanged: UniffiCallbackInterfaceChatObserverMethod0 {
        override fun callback(`uniffiHandle`: Long,`messages`: RustBuffer.ByValue,uniffiOutReturn: Pointer,uniffiCallStatus: UniffiRustCallStatus,) {
            val uniffiObj = FfiConverterTypeChatObserver.handleMap.get(uniffiHandle)
            val makeCall = { ->
                uniffiObj.`onChatMessagesChanged`(
                    FfiConverterSequenceTypeChatMessageDTO.lift(`messages`),
                )
            }
            // The observer methods return Unit, so nothing is written to uniffiOutReturn.
            val writeReturn = { _: Unit -> Unit }
            try {
                writeReturn(makeCall())
            } catch (e: Exception) {
                // Report the failure to Rust as an unexpected error carrying the stack trace
                val s = try { e.stackTraceToString() } catch (ignored: Throwable) { "" }
                uniffiCallStatus.code = 2
                uniffiCallStatus.error_buf = FfiConverterString.lower(s)
            }
        }
    }
    internal object onChatTyping: UniffiCallbackInterfaceChatObserverMethod1 {
        override fun callback(`uniffiHandle`: Long,`channelDocId`: RustBuffer.ByValue,`userId`: RustBuffer.ByValue,uniffiOutReturn: Pointer,uniffiCallStatus: UniffiRustCallStatus,) {
            val uniffiObj = FfiConverterTypeChatObserver.handleMap.get(uniffiHandle)
            val makeCall = { ->
                uniffiObj.`onChatTyping`(
                    FfiConverterString.lift(`channelDocId`),
                    FfiConverterString.lift(`userId`),
                )
            }
            val writeReturn = { _: Unit -> Unit }
            try {
                writeReturn(makeCall())
            } catch (e: Exception) {
                // Report the failure to Rust as an unexpected error carrying the stack trace
                val s = try { e.stackTraceToString() } catch (ignored: Throwable) { "" }
                uniffiCallStatus.code = 2
                uniffiCallStatus.error_buf = FfiConverterString.lower(s)
            }
        }
    }
    internal object uniffiFree: UniffiCallbackInterfaceFree {
        override fun callback(handle: Long) {
            // Drops the map entry for this handle once Rust releases its reference.
            FfiConverterTypeChatObserver.handleMap.remove(handle)
        }
    }

    internal object uniffiClone: UniffiCallbackInterfaceClone {
        override fun callback(handle: Long): Long {
            return FfiConverterTypeChatObserver.handleMap.clone(handle)
        }
    }

    /**
     * Arguments are positional, so their order must match the fields of the vtable struct.
     */
    internal var vtable = UniffiVTableCallbackInterfaceChatObserver.UniffiByValue(
        uniffiFree,
        uniffiClone,
        onChatMessagesChanged,
        onChatTyping,
    )

    // Registers the foreign callback with the Rust side.
    internal fun register(lib: UniffiLib) {
        lib.uniffi_apertura_ffi_fn_init_callback_vtable_chatobserver(vtable)
    }
}
