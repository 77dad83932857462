/*
 * Connects a Kotlin SpacesObserver to native code through a vtable with a single change callback
 * plus free and clone. Handles that native code passes in are resolved in
 * FfiConverterTypeSpacesObserver.handleMap. An Exception during lifting or during the observer
 * call is reported back as status code 2 with a stack trace.
 */
package uniffi.apertura_ffi

import com.sun.jna.Pointer

// Callback Interface VTABLE for SpacesObserver
@Suppress("NAME_SHADOWING")
internal object uniffiCallbackInterfaceSpacesObserver {
    /**
     * Native code reads these entries by position, so free, clone and onSpacesChanged must stay in
     * this order.
     */
    internal var vtable: UniffiVTableCallbackInterfaceSpacesObserver.UniffiByValue =
        UniffiVTableCallbackInterfaceSpacesObserver.UniffiByValue(
            uniffiFree,
            uniffiClone,
            onSpacesChanged,
        )

    /**
     * This must be called before native code delivers any spaces change, because the library
     * receives these entry points only here.
     */
    internal fun register(lib: UniffiLib) {
        lib.uniffi_apertura_ffi_fn_init_callback_vtable_spacesobserver(vtable)
    }

    object uniffiFree: UniffiCallbackInterfaceFree {
        override fun callback(handle: Long) {
            FfiConverterTypeSpacesObserver.handleMap.remove(handle)
        }
    }

    object uniffiClone: UniffiCallbackInterfaceClone {
        override fun callback(handle: Long): Long {
            return FfiConverterTypeSpacesObserver.handleMap.clone(handle)
        }
    }

    object onSpacesChanged: UniffiCallbackInterfaceSpacesObserverMethod0 {
        override fun callback(`uniffiHandle`: Long, `spaces`: RustBuffer.ByValue, `selectedId`: RustBuffer.ByValue, uniffiOutReturn: Pointer, uniffiCallStatus: UniffiRustCallStatus, ) {
            // This lookup runs outside the try block, so a failure here is not reported through
            // uniffiCallStatus.
            val uniffiObj = FfiConverterTypeSpacesObserver.handleMap.get(`uniffiHandle`)
            // The two buffers are lifted separately. selectedId goes through the optional-string
            // converter, so the observer can receive null when no space is selected, alongside the
            // list of SpaceMeta.
            val makeCall = { 
                uniffiObj.onSpacesChanged(FfiConverterSequenceTypeSpaceMeta.lift(`spaces`), FfiConverterOptionalString.lift(`selectedId`)) }
            @Suppress("UNUSED_VARIABLE")
            val writeReturn = { _: Unit -> }
            try {
                writeReturn(makeCall())
            } catch (e: Exception) {
                // Report the failure to Rust as an unexpected error carrying the stack trace
                var s = ""
                // If rendering the trace fails, an empty message is sent, but the status code is
                // still set.
                try {
                    s = e.stackTraceToString()
                } catch (e1: Throwable) {}
                uniffiCallStatus.code = 2
                uniffiCallStatus.error_buf = FfiConverterString.lower(s)
            }
        }
    }
}
