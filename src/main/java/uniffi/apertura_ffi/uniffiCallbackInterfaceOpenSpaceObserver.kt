/*
 * Connects a Kotlin OpenSpaceObserver to native code in the same way as the document observer. The
 * registered vtable exposes free, clone and three change callbacks, and each one resolves its Long
 * handle in FfiConverterTypeOpenSpaceObserver.handleMap. A change callback lifts its RustBuffer
 * argument, calls the observer, and reports any Exception to native code through the call status
 * with status code 2 and a stack trace.
 */
package uniffi.apertura_ffi

import com.sun.jna.Pointer

// Callback Interface VTABLE for OpenSpaceObserver
@Suppress("NAME_SHADOWING")
internal object uniffiCallbackInterfaceOpenSpaceObserver {
    /**
     * The slot order (free, clone, sync state, tree, peers) must match the constructor of
     * UniffiVTableCallbackInterfaceOpenSpaceObserver, because native code dispatches by position.
     */
    internal var vtable: UniffiVTableCallbackInterfaceOpenSpaceObserver.UniffiByValue =
        UniffiVTableCallbackInterfaceOpenSpaceObserver.UniffiByValue(
            uniffiFree,
            uniffiClone,
            onSyncStateChanged,
            onTreeChanged,
            onSpacePeersChanged,
        )

    /**
     * This must run before native code fires OpenSpaceObserver events, since the library learns
     * these callbacks only from this call.
     */
    internal fun register(lib: UniffiLib) {
        lib.uniffi_apertura_ffi_fn_init_callback_vtable_openspaceobserver(vtable)
    }

    object uniffiFree: UniffiCallbackInterfaceFree {
        /**
         * After removal, the handle can no longer be resolved by the change callbacks in this
         * object.
         */
        override fun callback(handle: Long) {
            FfiConverterTypeOpenSpaceObserver.handleMap.remove(handle)
        }
    }

    object uniffiClone: UniffiCallbackInterfaceClone {
        override fun callback(handle: Long): Long {
            return FfiConverterTypeOpenSpaceObserver.handleMap.clone(handle)
        }
    }

    object onSyncStateChanged: UniffiCallbackInterfaceOpenSpaceObserverMethod0 {
        override fun callback(`uniffiHandle`: Long, `state`: RustBuffer.ByValue, uniffiOutReturn: Pointer, uniffiCallStatus: UniffiRustCallStatus, ) {
            // Failures in this lookup happen outside the try block and are not written to
            // uniffiCallStatus.
            val uniffiObj = FfiConverterTypeOpenSpaceObserver.handleMap.get(`uniffiHandle`)
            // The state buffer is lifted as a SpaceSyncDTO inside the lambda, so a decoding
            // failure is reported through the status just like an exception from the observer.
            val makeCall = { 
                uniffiObj.onSyncStateChanged(FfiConverterTypeSpaceSyncDTO.lift(`state`)) }
            @Suppress("UNUSED_VARIABLE")
            val writeReturn = { _: Unit -> }
            try {
                writeReturn(makeCall())
            } catch (e: Exception) {
                // Report the failure to Rust as an unexpected error carrying the stack trace
                var s = ""
                // A failure while rendering the trace leaves the message empty, but the status is
                // still marked as failed.
                try {
                    s = e.stackTraceToString()
                } catch (e1: Throwable) {}
                uniffiCallStatus.code = 2
                uniffiCallStatus.error_buf = FfiConverterString.lower(s)
            }
        }
    }
    object onTreeChanged: UniffiCallbackInterfaceOpenSpaceObserverMethod1 {
        override fun callback(`uniffiHandle`: Long, `nodes`: RustBuffer.ByValue, uniffiOutReturn: Pointer, uniffiCallStatus: UniffiRustCallStatus, ) {
            val uniffiObj = FfiConverterTypeOpenSpaceObserver.handleMap.get(`uniffiHandle`)
            // The whole tree arrives as one serialized sequence and is lifted into TreeNode values
            // before the observer runs. An empty sequence still produces a call.
            val makeCall = { 
                uniffiObj.onTreeChanged(FfiConverterSequenceTypeTreeNode.lift(`nodes`)) }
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
    object onSpacePeersChanged: UniffiCallbackInterfaceOpenSpaceObserverMethod2 {
        override fun callback(`uniffiHandle`: Long, `peers`: RustBuffer.ByValue, uniffiOutReturn: Pointer, uniffiCallStatus: UniffiRustCallStatus, ) {
            val uniffiObj = FfiConverterTypeOpenSpaceObserver.handleMap.get(`uniffiHandle`)
            // This callback lifts the same PeerDTO sequence type as the document observer's peer
            // callback.
            val makeCall = { 
                uniffiObj.onSpacePeersChanged(FfiConverterSequenceTypePeerDTO.lift(`peers`)) }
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
