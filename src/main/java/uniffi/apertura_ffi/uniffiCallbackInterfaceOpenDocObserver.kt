/*
 * Connects a Kotlin OpenDocObserver to native code through a table of callbacks. register passes
 * the vtable to the library, and native code then calls these objects with a Long handle rather
 * than an object reference. Every entry resolves that handle in
 * FfiConverterTypeOpenDocObserver.handleMap, which is shared state: free removes an entry and
 * clone asks the map for another handle. Each of the four change callbacks lifts a serialized
 * RustBuffer into a Kotlin value, calls the observer, and turns an Exception into a failed call
 * status so that it does not cross the native boundary.
 */
package uniffi.apertura_ffi

import com.sun.jna.Pointer

// Callback Interface VTABLE for OpenDocObserver
@Suppress("NAME_SHADOWING")
internal object uniffiCallbackInterfaceOpenDocObserver {
    /**
     * The arguments are positional, so free and clone come first and the change methods follow in
     * the order the vtable constructor declares. Native code selects a callback by its slot, so
     * reordering these would send events to the wrong method.
     */
    internal var vtable: UniffiVTableCallbackInterfaceOpenDocObserver.UniffiByValue =
        UniffiVTableCallbackInterfaceOpenDocObserver.UniffiByValue(
            uniffiFree,
            uniffiClone,
            onDocSyncChanged,
            onDocContentChanged,
            onDocPayloadChanged,
            onDocPeersChanged,
        )

    /**
     * The library receives these entry points only through this call, so it must run before native
     * code can invoke any OpenDocObserver callback. It passes whatever the vtable var holds at
     * that moment.
     */
    internal fun register(lib: UniffiLib) {
        lib.uniffi_apertura_ffi_fn_init_callback_vtable_opendocobserver(vtable)
    }

    object uniffiFree: UniffiCallbackInterfaceFree {
        /**
         * Once the handle is removed here, the change callbacks below can no longer resolve it
         * through handleMap.get.
         */
        override fun callback(handle: Long) {
            FfiConverterTypeOpenDocObserver.handleMap.remove(handle)
        }
    }

    object uniffiClone: UniffiCallbackInterfaceClone {
        /**
         * The Long that handleMap.clone returns goes straight back to native code as the handle
         * for the copy.
         */
        override fun callback(handle: Long): Long {
            return FfiConverterTypeOpenDocObserver.handleMap.clone(handle)
        }
    }

    object onDocSyncChanged: UniffiCallbackInterfaceOpenDocObserverMethod0 {
        override fun callback(`uniffiHandle`: Long, `state`: RustBuffer.ByValue, uniffiOutReturn: Pointer, uniffiCallStatus: UniffiRustCallStatus, ) {
            // The lookup runs outside the try block, so anything it throws is not turned into a
            // call status the way failures inside makeCall are.
            val uniffiObj = FfiConverterTypeOpenDocObserver.handleMap.get(`uniffiHandle`)
            // Lifting happens inside the lambda. A malformed buffer therefore throws inside the
            // try block below and is reported the same way as a failure in the observer itself.
            val makeCall = { 
                uniffiObj.onDocSyncChanged(FfiConverterTypeDocSyncDTO.lift(`state`)) }
            @Suppress("UNUSED_VARIABLE")
            val writeReturn = { _: Unit -> }
            try {
                writeReturn(makeCall())
            } catch (e: Exception) {
                // Report the failure to Rust as an unexpected error carrying the stack trace
                var s = ""
                // If building the trace throws, that failure is swallowed and an empty message is
                // sent, so the status code is still set.
                try {
                    s = e.stackTraceToString()
                } catch (e1: Throwable) {}
                // Only Exception is caught here, so an Error thrown by the observer or by lift
                // does not reach this status.
                uniffiCallStatus.code = 2
                uniffiCallStatus.error_buf = FfiConverterString.lower(s)
            }
        }
    }
    object onDocContentChanged: UniffiCallbackInterfaceOpenDocObserverMethod1 {
        override fun callback(`uniffiHandle`: Long, `content`: RustBuffer.ByValue, uniffiOutReturn: Pointer, uniffiCallStatus: UniffiRustCallStatus, ) {
            val uniffiObj = FfiConverterTypeOpenDocObserver.handleMap.get(`uniffiHandle`)
            // Same flow as onDocSyncChanged, except the buffer is lifted as a DocContentDTO.
            val makeCall = { 
                uniffiObj.onDocContentChanged(FfiConverterTypeDocContentDTO.lift(`content`)) }
            @Suppress("UNUSED_VARIABLE")
            val writeReturn = { _: Unit -> }
            try {
                writeReturn(makeCall())
            } catch (e: Exception) {
                // Report the failure to Rust as an unexpected error carrying the stack trace
                var s = ""
                try {
                    s = e.stackTraceToString()
                } catch (e1: Throwable) {}
                uniffiCallStatus.code = 2
                uniffiCallStatus.error_buf = FfiConverterString.lower(s)
            }
        }
    }
    object onDocPayloadChanged: UniffiCallbackInterfaceOpenDocObserverMethod2 {
        override fun callback(`uniffiHandle`: Long, `payload`: RustBuffer.ByValue, uniffiOutReturn: Pointer, uniffiCallStatus: UniffiRustCallStatus, ) {
            val uniffiObj = FfiConverterTypeOpenDocObserver.handleMap.get(`uniffiHandle`)
            // Same flow again, with the payload buffer lifted as a DocPayloadDTO before the
            // observer sees it.
            val makeCall = { 
                uniffiObj.onDocPayloadChanged(FfiConverterTypeDocPayloadDTO.lift(`payload`)) }
            @Suppress("UNUSED_VARIABLE")
            val writeReturn = { _: Unit -> }
            try {
                writeReturn(makeCall())
            } catch (e: Exception) {
                // Report the failure to Rust as an unexpected error carrying the stack trace
                var s = ""
                try {
                    s = e.stackTraceToString()
                } catch (e1: Throwable) {}
                uniffiCallStatus.code = 2
                uniffiCallStatus.error_buf = FfiConverterString.lower(s)
            }
        }
    }
    object onDocPeersChanged: UniffiCallbackInterfaceOpenDocObserverMethod3 {
        override fun callback(`uniffiHandle`: Long, `peers`: RustBuffer.ByValue, uniffiOutReturn: Pointer, uniffiCallStatus: UniffiRustCallStatus, ) {
            val uniffiObj = FfiConverterTypeOpenDocObserver.handleMap.get(`uniffiHandle`)
            // The peers arrive as one buffer that holds a whole sequence, and it is lifted into
            // PeerDTO values in a single call.
            val makeCall = { 
                uniffiObj.onDocPeersChanged(FfiConverterSequenceTypePeerDTO.lift(`peers`)) }
            @Suppress("UNUSED_VARIABLE")
            val writeReturn = { _: Unit -> }
            try {
                writeReturn(makeCall())
            } catch (e: Exception) {
                // Report the failure to Rust as an unexpected error carrying the stack trace
                var s = ""
                try {
                    s = e.stackTraceToString()
                } catch (e1: Throwable) {}
                uniffiCallStatus.code = 2
                uniffiCallStatus.error_buf = FfiConverterString.lower(s)
            }
        }
    }
}
