/*
 * Lets Rust push document preview updates into a Kotlin EmbedPreviewObserver. Rust passes a
 * handle, which is resolved through FfiConverterTypeEmbedPreviewObserver.handleMap. The doc id
 * string and the preview record are then lifted from their buffers before onEmbedPreviewChanged
 * runs. Failures are caught and lowered into the call status as a stack-trace string. The free and
 * clone entries keep the handle map in step with Rust's references, and register hands the vtable
 * to the library.
 */
package uniffi.apertura_ffi

import com.sun.jna.Pointer

internal object uniffiCallbackInterfaceEmbedPreviewObserver {
    internal object onEmbedPreviewChanged: UniffiCallbackInterfaceEmbedPreviewObserverMethod0 {
        override fun callback(`uniffiHandle`: Long,`docId`: RustBuffer.ByValue,`preview`: RustBuffer.ByValue,uniffiOutReturn: Pointer,uniffiCallStatus: UniffiRustCallStatus,) {
            val uniffiObj = FfiConverterTypeEmbedPreviewObserver.handleMap.get(uniffiHandle)
            // Lifting happens inside this lambda, so a malformed buffer is caught and reported in
            // the same way as an observer failure.
            val makeCall = { ->
                uniffiObj.`onEmbedPreviewChanged`(
                    FfiConverterString.lift(`docId`),
                    FfiConverterTypeDocPreviewDTO.lift(`preview`),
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
            FfiConverterTypeEmbedPreviewObserver.handleMap.remove(handle)
        }
    }

    internal object uniffiClone: UniffiCallbackInterfaceClone {
        override fun callback(handle: Long): Long {
            return FfiConverterTypeEmbedPreviewObserver.handleMap.clone(handle)
        }
    }

    internal var vtable = UniffiVTableCallbackInterfaceEmbedPreviewObserver.UniffiByValue(
        uniffiFree,
        uniffiClone,
        onEmbedPreviewChanged,
    )

    // Registers the foreign callback with the Rust side.
    internal fun register(lib: UniffiLib) {
        lib.uniffi_apertura_ffi_fn_init_callback_vtable_embedpreviewobserver(vtable)
    }
}
