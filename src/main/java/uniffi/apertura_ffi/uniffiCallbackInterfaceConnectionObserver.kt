package uniffi.apertura_ffi

import com.sun.jna.Pointer

/**
 * Dispatches Rust callbacks to a Kotlin ConnectionObserver, which is found by handle in
 * FfiConverterTypeConnectionObserver.handleMap. onConnectionChanged lifts the state buffer into a
 * ConnectionDTO value and calls the observer. Any Exception becomes status code 2, carrying its
 * stack trace. uniffiFree and uniffiClone manage the handle entries. register installs the vtable,
 * and this must happen before Rust can invoke the observer.
 */
internal object uniffiCallbackInterfaceConnectionObserver {
    internal object onConnectionChanged: UniffiCallbackInterfaceConnectionObserverMethod0 {
        override fun callback(`uniffiHandle`: Long,`state`: RustBuffer.ByValue,uniffiOutReturn: Pointer,uniffiCallStatus: UniffiRustCallStatus,) {
            val uniffiObj = FfiConverterTypeConnectionObserver.handleMap.get(uniffiHandle)
            val makeCall = { ->
                uniffiObj.`onConnectionChanged`(
                    FfiConverterTypeConnectionDTO.lift(`state`),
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
            FfiConverterTypeConnectionObserver.handleMap.remove(handle)
        }
    }

    internal object uniffiClone: UniffiCallbackInterfaceClone {
        override fun callback(handle: Long): Long {
            // Returns the handle Rust uses for its copied reference to the same observer.
            return FfiConverterTypeConnectionObserver.handleMap.clone(handle)
        }
    }

    internal var vtable = UniffiVTableCallbackInterfaceConnectionObserver.UniffiByValue(
        uniffiFree,
        uniffiClone,
        onConnectionChanged,
    )

    // Registers the foreign callback with the Rust side.
    internal fun register(lib: UniffiLib) {
        lib.uniffi_apertura_ffi_fn_init_callback_vtable_connectionobserver(vtable)
    }
}
