/*
 * Kotlin side of a native session object: every public method lowers its arguments through
 * FfiConverter objects and calls one UniffiLib entry point with a cloned handle. It then lifts the
 * returned buffer or primitive back into Kotlin types. Synchronous methods use uniffiRustCall or
 * uniffiRustCallWithError. Suspending methods use uniffiRustCallAsync with a poll, complete and
 * free trio that matches the return kind (rust_buffer, void, u32 or i8). The shared state is the
 * handle plus a call counter: the counter starts at 1, each call raises it, and destroy drops that
 * initial 1. Whoever brings the counter to zero runs the clean action, which frees the native
 * object.
 */
package uniffi.apertura_ffi

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * The session object of the native core. Holds a handle to the Rust object; each method call
 * clones the handle for the call's use, and the Rust object is freed by [destroy]/[close] or,
 * failing those, by the cleaner once this object is unreachable.
 */
open class AperturaSession: Disposable, AutoCloseable, AperturaSessionInterface {

    /**
     * Takes ownership of a handle the native side has already created. The UniffiWithHandle marker
     * only picks this overload.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(withHandle: UniffiWithHandle, handle: Long) {
        // This handle stays fixed for the object's life. Calls never pass it directly; they pass a
        // clone made by uniffiCloneHandle.
        this.handle = handle
        // The clean action holds only the Long handle, so registering it does not keep this object
        // reachable.
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    /**
     * A fake object with no Rust object behind it (for tests): any method call on it fails.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(noHandle: NoHandle) {
        // A handle of 0 is the marker that both uniffiCloneHandle and UniffiCleanAction test for.
        this.handle = 0
        // With no cleanable, destroy and the end of a call have nothing to run when the counter
        // reaches zero.
        this.cleanable = null
    }

    /**
     * Asks the native constructor for a fresh handle. A failure status surfaces from
     * uniffiRustCall before the delegated constructor runs, so no cleaner is registered for a
     * failed creation.
     */
    constructor() :
        this(UniffiWithHandle,
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_apertura_ffi_fn_constructor_aperturasession_new(_status)
            }
        )

    /**
     * Protected so subclasses can read it. It is 0 only for objects made with NoHandle.
     */
    protected val handle: Long
    /**
     * Null exactly when the object was made with NoHandle. Otherwise it is the registration that
     * clean() triggers.
     */
    protected val cleanable: UniffiCleaner.Cleanable?

    private val wasDestroyed = AtomicBoolean(false)
    /**
     * Counts the creation reference plus every call in progress. For example, it is 1 when idle
     * and 2 during one call. After destroy during that call it is 1, and it reaches 0 when the
     * call ends, which frees the native object at that point.
     */
    private val callCounter = AtomicLong(1)

    /**
     * Repeated calls are harmless: the compareAndSet lets only the first one decrement. Later
     * calls to any method then find the counter at 0 and throw IllegalStateException, unless a
     * call is still running.
     */
    override fun destroy() {
        // Only the first call counts
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // Matches the count of 1 given at creation
            if (this.callCounter.decrementAndGet() == 0L) {
                // Reached only when no call is in progress. If a call is running, the counter
                // stays above zero and callWithHandle's finally block does the clean instead.
                cleanable?.clean()
            }
        }
    }

    /**
     * Lets the object be used with Kotlin's use { } through AutoCloseable. The lock does not guard
     * destroy, whose own compareAndSet already stops a second decrement.
     */
    @Synchronized
    override fun close() {
        // Close and destroy share one path, so calling both decrements the counter only once.
        this.destroy()
    }

    /**
     * Inline, so each method's block runs in the caller's frame. It returns whatever the block
     * returns: the future handle for async methods and the raw result for synchronous ones.
     */
    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
        // Count the call, so that destroy() during it does not free the Rust object
        do {
            // The count is read fresh on every retry, so a concurrent call or destroy that changed
            // it just sends the loop round again.
            val c = this.callCounter.get()
            // Zero means destroy has run and no call was holding the object, so the native object
            // has been or is being freed.
            if (c == 0L) {
                // Thrown before any native call, so the counter is left at 0 and no handle is
                // cloned.
                throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
            }
            // Stops c + 1 from wrapping to a negative count, which would break the zero test that
            // decides when to free.
            if (c == Long.MAX_VALUE) {
                // Like the destroyed case, this throws without touching the counter.
                throw IllegalStateException("${this.javaClass.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // The try starts after the increment, so the decrement in finally always pairs with
        // exactly one successful compareAndSet.
        try {
            // The block gets a new clone, not the stored handle. If uniffiCloneHandle or the block
            // throws, the finally block still gives back the count.
            return block(this.uniffiCloneHandle())
        } finally {
            // Matches the increment above
            if (this.callCounter.decrementAndGet() == 0L) {
                // This is the path that frees the object when destroy ran while this call was in
                // flight. The last call to finish does the clean.
                cleanable?.clean()
            }
        }
    }

    // A class rather than a lambda, so that the clean action does not hold `this`
    private class UniffiCleanAction(private val handle: Long) : Runnable {
        /**
         * Runs either through cleanable.clean() or from the cleaner once the session object is no
         * longer reachable.
         */
        override fun run() {
            // Objects made with NoHandle never owned a native object, so freeing handle 0 is
            // skipped.
            if (handle == 0.toLong()) {
                // Made with NoHandle: nothing to free
                return
            }
            // Frees the handle given at construction. Handles cloned for calls are not freed here.
            uniffiRustCall { status ->
                UniffiLib.uniffi_apertura_ffi_fn_free_aperturasession(handle, status)
            }
        }
    }

    /**
     * Public, and called on every method call. Each call produces a separate handle that the
     * native entry point receives in place of the stored one.
     */
    fun uniffiCloneHandle(): Long {
        // A NoHandle object reaches this on its first method call, so every method fails here with
        // InternalException instead of making a native call.
        if (handle == 0.toLong()) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object")
        }
        // A failure status from the native clone call surfaces through uniffiRustCall, and the
        // method never reaches its own entry point.
        return uniffiRustCall() { status ->
            UniffiLib.uniffi_apertura_ffi_fn_clone_aperturasession(handle, status)
        }
    }

    /**
     * Async pattern shared by most suspending methods here. callWithHandle starts the native call
     * with a cloned handle and the lowered cmdName, cmdArg, anchor and head, and returns a future
     * handle. uniffiRustCallAsync then polls it and completes it with the rust_buffer functions,
     * frees it, and lifts the buffer to a String. The call count covers only starting the future,
     * not awaiting it. An error status becomes AperturaException through its ErrorHandler.
     */
    @Throws(AperturaException::class)
    override suspend fun `applyOpenDocEditorCommand`(`cmdName`: kotlin.String, `cmdArg`: kotlin.String, `anchor`: kotlin.UInt, `head`: kotlin.UInt): kotlin.String {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_apply_open_doc_editor_command(
                    uniffiHandle,
                    FfiConverterString.lower(`cmdName`),
                    FfiConverterString.lower(`cmdArg`),
                    FfiConverterUInt.lower(`anchor`),
                    FfiConverterUInt.lower(`head`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_rust_buffer(future) },
            { FfiConverterString.lift(it) },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Sends one UInt block index and follows the rust_buffer async pattern. The string result is
     * returned exactly as lifted, and an error status is raised as AperturaException.
     */
    @Throws(AperturaException::class)
    override suspend fun `applyOpenDocJoinBackward`(`blockIdx`: kotlin.UInt): kotlin.String {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_apply_open_doc_join_backward(
                    uniffiHandle,
                    FfiConverterUInt.lower(`blockIdx`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_rust_buffer(future) },
            { FfiConverterString.lift(it) },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * The path is lowered with FfiConverterSequenceUInt, so the whole list travels as one buffer.
     * No length check is made here, and an empty list is sent like any other.
     */
    @Throws(AperturaException::class)
    override suspend fun `applyOpenDocJoinListItem`(`path`: List<kotlin.UInt>): kotlin.String {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_apply_open_doc_join_list_item(
                    uniffiHandle,
                    FfiConverterSequenceUInt.lower(`path`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_rust_buffer(future) },
            { FfiConverterString.lift(it) },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Lowers the two (block, offset) pairs and the replacement string as given. Nothing here
     * checks that the from position comes before the to position; that is left to the native side.
     */
    @Throws(AperturaException::class)
    override suspend fun `applyOpenDocMultiBlockReplace`(`fromBlock`: kotlin.UInt, `fromOffset`: kotlin.UInt, `toBlock`: kotlin.UInt, `toOffset`: kotlin.UInt, `replacement`: kotlin.String): kotlin.String {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_apply_open_doc_multi_block_replace(
                    uniffiHandle,
                    FfiConverterUInt.lower(`fromBlock`),
                    FfiConverterUInt.lower(`fromOffset`),
                    FfiConverterUInt.lower(`toBlock`),
                    FfiConverterUInt.lower(`toOffset`),
                    FfiConverterString.lower(`replacement`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_rust_buffer(future) },
            { FfiConverterString.lift(it) },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Sends a block index and an offset, both as unsigned 32-bit values, and lifts the resulting
     * buffer to a String with the rust_buffer trio.
     */
    @Throws(AperturaException::class)
    override suspend fun `applyOpenDocSplitBlock`(`blockIdx`: kotlin.UInt, `from`: kotlin.UInt): kotlin.String {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_apply_open_doc_split_block(
                    uniffiHandle,
                    FfiConverterUInt.lower(`blockIdx`),
                    FfiConverterUInt.lower(`from`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_rust_buffer(future) },
            { FfiConverterString.lift(it) },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Combines the sequence-lowered path of the list-item methods with a single offset. The result
     * and errors follow the same rust_buffer and AperturaException handling.
     */
    @Throws(AperturaException::class)
    override suspend fun `applyOpenDocSplitListItem`(`path`: List<kotlin.UInt>, `from`: kotlin.UInt): kotlin.String {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_apply_open_doc_split_list_item(
                    uniffiHandle,
                    FfiConverterSequenceUInt.lower(`path`),
                    FfiConverterUInt.lower(`from`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_rust_buffer(future) },
            { FfiConverterString.lift(it) },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * from and length are lowered unchanged, so a zero length reaches the native side as zero. No
     * bounds are checked against the block here; any rejection comes back as AperturaException.
     */
    @Throws(AperturaException::class)
    override suspend fun `applyOpenDocTextInput`(`blockIdx`: kotlin.UInt, `from`: kotlin.UInt, `length`: kotlin.UInt, `text`: kotlin.String): kotlin.String {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_apply_open_doc_text_input(
                    uniffiHandle,
                    FfiConverterUInt.lower(`blockIdx`),
                    FfiConverterUInt.lower(`from`),
                    FfiConverterUInt.lower(`length`),
                    FfiConverterString.lower(`text`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_rust_buffer(future) },
            { FfiConverterString.lift(it) },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Same arguments as applyOpenDocTextInput, except the target is a UInt path lowered as a
     * sequence rather than one block index.
     */
    @Throws(AperturaException::class)
    override suspend fun `applyOpenDocTextInputAtPath`(`path`: List<kotlin.UInt>, `from`: kotlin.UInt, `length`: kotlin.UInt, `text`: kotlin.String): kotlin.String {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_apply_open_doc_text_input_at_path(
                    uniffiHandle,
                    FfiConverterSequenceUInt.lower(`path`),
                    FfiConverterUInt.lower(`from`),
                    FfiConverterUInt.lower(`length`),
                    FfiConverterString.lower(`text`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_rust_buffer(future) },
            { FfiConverterString.lift(it) },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Uses the void poll, complete and free trio, and its lift step just returns Unit. The awaited
     * result only says success, or it throws AperturaException.
     */
    @Throws(AperturaException::class)
    override suspend fun `changeNodeTypeInSpace`(`docId`: kotlin.String, `pageType`: kotlin.String) {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_change_node_type_in_space(
                    uniffiHandle,
                    FfiConverterString.lower(`docId`),
                    FfiConverterString.lower(`pageType`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_void(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_void(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_void(future) },
            { Unit },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Synchronous and declares no error type, so it goes through uniffiRustCall. The handle count
     * spans the whole native call, unlike the async methods.
     */
    override fun `closeChannel`() {
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_close_channel(
                    it,
                    _status,
                )
            }
        }
    }

    /**
     * Same synchronous no-argument, no-result shape as closeChannel, with the count held for the
     * full call.
     */
    override fun `closeDoc`() {
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_close_doc(
                    it,
                    _status,
                )
            }
        }
    }

    /**
     * Same synchronous shape as closeChannel and closeDoc. It returns Unit once the native call's
     * status is checked.
     */
    override fun `closeSpace`() {
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_close_space(
                    it,
                    _status,
                )
            }
        }
    }

    /**
     * The ConnectRequest record is lowered by its converter into a buffer. The SessionInfo record
     * is lifted back from the completed rust_buffer future.
     */
    @Throws(AperturaException::class)
    override suspend fun `connect`(`req`: ConnectRequest): SessionInfo {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_connect(
                    uniffiHandle,
                    FfiConverterTypeConnectRequest.lower(`req`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_rust_buffer(future) },
            { FfiConverterTypeSessionInfo.lift(it) },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Sends only the server URL string. It lifts a SessionInfo like connect, with
     * AperturaException raised on an error status.
     */
    @Throws(AperturaException::class)
    override suspend fun `connectAnonymous`(`serverUrl`: kotlin.String): SessionInfo {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_connect_anonymous(
                    uniffiHandle,
                    FfiConverterString.lower(`serverUrl`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_rust_buffer(future) },
            { FfiConverterTypeSessionInfo.lift(it) },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Lowers three strings in order (server URL, keystore directory and display name) and awaits a
     * SessionInfo through the rust_buffer trio.
     */
    @Throws(AperturaException::class)
    override suspend fun `connectWithCrypto`(`serverUrl`: kotlin.String, `keystoreDir`: kotlin.String, `displayName`: kotlin.String): SessionInfo {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_connect_with_crypto(
                    uniffiHandle,
                    FfiConverterString.lower(`serverUrl`),
                    FfiConverterString.lower(`keystoreDir`),
                    FfiConverterString.lower(`displayName`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_rust_buffer(future) },
            { FfiConverterTypeSessionInfo.lift(it) },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Sends parent id, label and page type as strings. The single String returned is lifted from
     * the completed buffer.
     */
    @Throws(AperturaException::class)
    override suspend fun `createChildInSpace`(`parentId`: kotlin.String, `label`: kotlin.String, `pageType`: kotlin.String): kotlin.String {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_create_child_in_space(
                    uniffiHandle,
                    FfiConverterString.lower(`parentId`),
                    FfiConverterString.lower(`label`),
                    FfiConverterString.lower(`pageType`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_rust_buffer(future) },
            { FfiConverterString.lift(it) },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * The result buffer is lifted by FfiConverterTypeDeviceSessionGrantDTO into a
     * DeviceSessionGrantDto record.
     */
    @Throws(AperturaException::class)
    override suspend fun `createDeviceSession`(`deviceName`: kotlin.String): DeviceSessionGrantDto {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_create_device_session(
                    uniffiHandle,
                    FfiConverterString.lower(`deviceName`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_rust_buffer(future) },
            { FfiConverterTypeDeviceSessionGrantDTO.lift(it) },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * description goes through FfiConverterOptionalString, so null is sent as an absent value
     * rather than an empty string. isPrivate is lowered by FfiConverterBoolean, and a SpaceMeta is
     * lifted back.
     */
    @Throws(AperturaException::class)
    override suspend fun `createSpace`(`name`: kotlin.String, `description`: kotlin.String?, `isPrivate`: kotlin.Boolean): SpaceMeta {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_create_space(
                    uniffiHandle,
                    FfiConverterString.lower(`name`),
                    FfiConverterOptionalString.lower(`description`),
                    FfiConverterBoolean.lower(`isPrivate`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_rust_buffer(future) },
            { FfiConverterTypeSpaceMeta.lift(it) },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Like createChildInSpace but with no parent id. It sends label and page type and returns the
     * lifted String.
     */
    @Throws(AperturaException::class)
    override suspend fun `createTopLevelInSpace`(`label`: kotlin.String, `pageType`: kotlin.String): kotlin.String {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_create_top_level_in_space(
                    uniffiHandle,
                    FfiConverterString.lower(`label`),
                    FfiConverterString.lower(`pageType`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_rust_buffer(future) },
            { FfiConverterString.lift(it) },
            AperturaException.ErrorHandler,
        )
    }

    override suspend fun `cryptoIdentityMnemonic`(`keystoreDir`: kotlin.String): kotlin.String {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_crypto_identity_mnemonic(
                    uniffiHandle,
                    FfiConverterString.lower(`keystoreDir`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_rust_buffer(future) },
            { FfiConverterString.lift(it) },
            UniffiNullRustCallStatusErrorHandler,
        )
    }

    /**
     * Same shape as cryptoIdentityMnemonic: a keystore directory in, a String out, and no declared
     * error type.
     */
    override suspend fun `cryptoIdentityPublicKey`(`keystoreDir`: kotlin.String): kotlin.String {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_crypto_identity_public_key(
                    uniffiHandle,
                    FfiConverterString.lower(`keystoreDir`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_rust_buffer(future) },
            { FfiConverterString.lift(it) },
            UniffiNullRustCallStatusErrorHandler,
        )
    }

    /**
     * Synchronous. The raw buffer is returned from callWithHandle first, so the counter is already
     * released when FfiConverterSequenceTypeChatMessageDTO lifts the list.
     */
    override fun `currentChatMessages`(): List<ChatMessageDto> {
        return FfiConverterSequenceTypeChatMessageDTO.lift(
            callWithHandle {
                uniffiRustCall() { _status ->
                    UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_current_chat_messages(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    /**
     * FfiConverterOptionalTypeDocContentDTO lifts the buffer, so an absent value becomes null
     * instead of an exception.
     */
    override fun `currentDoc`(): DocContentDto? {
        return FfiConverterOptionalTypeDocContentDTO.lift(
            callWithHandle {
                uniffiRustCall() { _status ->
                    UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_current_doc(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    /**
     * Lifts a list of PeerDto records. As with the other synchronous getters, conversion happens
     * after the handle count is released.
     */
    override fun `currentDocPeers`(): List<PeerDto> {
        return FfiConverterSequenceTypePeerDTO.lift(
            callWithHandle {
                uniffiRustCall() { _status ->
                    UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_current_doc_peers(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    /**
     * Optional result: null is returned when the buffer encodes no DocSyncDto.
     */
    override fun `currentDocSync`(): DocSyncDto? {
        return FfiConverterOptionalTypeDocSyncDTO.lift(
            callWithHandle {
                uniffiRustCall() { _status ->
                    UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_current_doc_sync(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    /**
     * The native call returns a raw unsigned 32-bit value that FfiConverterUInt lifts, with no
     * buffer involved.
     */
    override fun `currentDocUnsyncedCount`(): kotlin.UInt {
        return FfiConverterUInt.lift(
            callWithHandle {
                uniffiRustCall() { _status ->
                    UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_current_doc_unsynced_count(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    /**
     * Async, with an optional String lifted through FfiConverterOptionalString, so an absent value
     * gives null while an error status still throws AperturaException.
     */
    @Throws(AperturaException::class)
    override suspend fun `currentOpenDocCodeText`(): kotlin.String? {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_current_open_doc_code_text(
                    uniffiHandle,
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_rust_buffer(future) },
            { FfiConverterOptionalString.lift(it) },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Same optional-String async shape as currentOpenDocCodeText, using its own native entry
     * point.
     */
    @Throws(AperturaException::class)
    override suspend fun `currentOpenDocEditorJson`(): kotlin.String? {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_current_open_doc_editor_json(
                    uniffiHandle,
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_rust_buffer(future) },
            { FfiConverterOptionalString.lift(it) },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Synchronous getter. It returns null when the buffer holds no SessionInfo, and declares no
     * error type.
     */
    override fun `currentSession`(): SessionInfo? {
        return FfiConverterOptionalTypeSessionInfo.lift(
            callWithHandle {
                uniffiRustCall() { _status ->
                    UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_current_session(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    /**
     * Uses the same PeerDto list converter as currentDocPeers, but a different native entry point.
     */
    override fun `currentSpacePeers`(): List<PeerDto> {
        return FfiConverterSequenceTypePeerDTO.lift(
            callWithHandle {
                uniffiRustCall() { _status ->
                    UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_current_space_peers(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    /**
     * Lifts an optional SpaceSyncDto. Null is a normal result, not a failure.
     */
    override fun `currentSpaceSync`(): SpaceSyncDto? {
        return FfiConverterOptionalTypeSpaceSyncDTO.lift(
            callWithHandle {
                uniffiRustCall() { _status ->
                    UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_current_space_sync(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    /**
     * Lifts a list of TreeNode records with the sequence converter that currentSpaceTree also
     * uses.
     */
    override fun `currentSpaceTrash`(): List<TreeNode> {
        return FfiConverterSequenceTypeTreeNode.lift(
            callWithHandle {
                uniffiRustCall() { _status ->
                    UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_current_space_trash(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    /**
     * The result has the same element type and converter as currentSpaceTrash. Only the native
     * entry point differs.
     */
    override fun `currentSpaceTree`(): List<TreeNode> {
        return FfiConverterSequenceTypeTreeNode.lift(
            callWithHandle {
                uniffiRustCall() { _status ->
                    UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_current_space_tree(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    /**
     * Returns a raw UInt lifted directly, like currentDocUnsyncedCount.
     */
    override fun `currentSpaceUnsyncedCount`(): kotlin.UInt {
        return FfiConverterUInt.lift(
            callWithHandle {
                uniffiRustCall() { _status ->
                    UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_current_space_unsynced_count(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    /**
     * Synchronous counterpart to refreshSpaces and loadCachedSpaces. It lifts a SpaceMeta list
     * without suspending.
     */
    override fun `currentSpaces`(): List<SpaceMeta> {
        return FfiConverterSequenceTypeSpaceMeta.lift(
            callWithHandle {
                uniffiRustCall() { _status ->
                    UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_current_spaces(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    /**
     * The optional String converter turns an absent id into null.
     */
    override fun `currentlyOpenChannelId`(): kotlin.String? {
        return FfiConverterOptionalString.lift(
            callWithHandle {
                uniffiRustCall() { _status ->
                    UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_currently_open_channel_id(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    /**
     * Optional String getter with the same shape as currentlyOpenChannelId.
     */
    override fun `currentlyOpenDocId`(): kotlin.String? {
        return FfiConverterOptionalString.lift(
            callWithHandle {
                uniffiRustCall() { _status ->
                    UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_currently_open_doc_id(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    /**
     * Optional String getter with the same shape as the other currentlyOpen getters.
     */
    override fun `currentlyOpenSpaceId`(): kotlin.String? {
        return FfiConverterOptionalString.lift(
            callWithHandle {
                uniffiRustCall() { _status ->
                    UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_currently_open_space_id(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    /**
     * Void async call: the message id is the only argument, and the awaited Unit only reports
     * completion or an AperturaException.
     */
    @Throws(AperturaException::class)
    override suspend fun `deleteChatMessage`(`messageId`: kotlin.String) {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_delete_chat_message(
                    uniffiHandle,
                    FfiConverterString.lower(`messageId`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_void(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_void(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_void(future) },
            { Unit },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Sends one id string through the void future trio, with nothing lifted back but Unit.
     */
    @Throws(AperturaException::class)
    override suspend fun `deleteNodeInSpace`(`docId`: kotlin.String) {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_delete_node_in_space(
                    uniffiHandle,
                    FfiConverterString.lower(`docId`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_void(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_void(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_void(future) },
            { Unit },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * maxLines travels as an unsigned 32-bit value, and a DocPreviewDto record is lifted from the
     * completed buffer.
     */
    @Throws(AperturaException::class)
    override suspend fun `docPreview`(`docId`: kotlin.String, `maxLines`: kotlin.UInt): DocPreviewDto {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_doc_preview(
                    uniffiHandle,
                    FfiConverterString.lower(`docId`),
                    FfiConverterUInt.lower(`maxLines`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_rust_buffer(future) },
            { FfiConverterTypeDocPreviewDTO.lift(it) },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * The result buffer is lifted by FfiConverterByteArray, so the bytes arrive as a Kotlin
     * ByteArray.
     */
    @Throws(AperturaException::class)
    override suspend fun `downloadUpload`(`docId`: kotlin.String, `uploadId`: kotlin.String): kotlin.ByteArray {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_download_upload(
                    uniffiHandle,
                    FfiConverterString.lower(`docId`),
                    FfiConverterString.lower(`uploadId`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_rust_buffer(future) },
            { FfiConverterByteArray.lift(it) },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Uses the u32 poll, complete and free trio instead of rust_buffer, and the raw value is
     * lifted by FfiConverterUInt.
     */
    @Throws(AperturaException::class)
    override suspend fun `drainReplayQueue`(): kotlin.UInt {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_drain_replay_queue(
                    uniffiHandle,
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_u32(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_u32(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_u32(future) },
            { FfiConverterUInt.lift(it) },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Sends a node id and returns the String lifted from the rust_buffer future.
     */
    @Throws(AperturaException::class)
    override suspend fun `duplicateNodeInSpace`(`nodeId`: kotlin.String): kotlin.String {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_duplicate_node_in_space(
                    uniffiHandle,
                    FfiConverterString.lower(`nodeId`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_rust_buffer(future) },
            { FfiConverterString.lift(it) },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Void async call with two string arguments, message id and content, lowered in that order.
     */
    @Throws(AperturaException::class)
    override suspend fun `editChatMessage`(`messageId`: kotlin.String, `content`: kotlin.String) {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_edit_chat_message(
                    uniffiHandle,
                    FfiConverterString.lower(`messageId`),
                    FfiConverterString.lower(`content`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_void(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_void(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_void(future) },
            { Unit },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Synchronous but declares AperturaException. uniffiRustCallWithError raises it straight from
     * the status during the call, before any lift. The result is an optional String, so null is a
     * possible success value.
     */
    @Throws(AperturaException::class)
    override fun `editorInsertLink`(`markdown`: kotlin.String, `start`: kotlin.UInt, `end`: kotlin.UInt, `href`: kotlin.String): kotlin.String? {
        return FfiConverterOptionalString.lift(
            callWithHandle {
                uniffiRustCallWithError(AperturaException) { _status ->
                    UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_editor_insert_link(
                        it,
                        FfiConverterString.lower(`markdown`),
                        FfiConverterUInt.lower(`start`),
                        FfiConverterUInt.lower(`end`),
                        FfiConverterString.lower(`href`),
                        _status,
                    )
                }
            }
        )
    }

    /**
     * Synchronous, taking one markdown string. Errors surface through uniffiRustCallWithError, and
     * the String result is lifted after the count is released.
     */
    @Throws(AperturaException::class)
    override fun `editorPlainText`(`markdown`: kotlin.String): kotlin.String {
        return FfiConverterString.lift(
            callWithHandle {
                uniffiRustCallWithError(AperturaException) { _status ->
                    UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_editor_plain_text(
                        it,
                        FfiConverterString.lower(`markdown`),
                        _status,
                    )
                }
            }
        )
    }

    /**
     * Same synchronous error-aware shape as editorPlainText, with one String in and one String
     * out.
     */
    @Throws(AperturaException::class)
    override fun `editorRoundTrip`(`markdown`: kotlin.String): kotlin.String {
        return FfiConverterString.lift(
            callWithHandle {
                uniffiRustCallWithError(AperturaException) { _status ->
                    UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_editor_round_trip(
                        it,
                        FfiConverterString.lower(`markdown`),
                        _status,
                    )
                }
            }
        )
    }

    /**
     * level is lowered by FfiConverterUByte as a single unsigned byte. cursor goes as UInt, and
     * the result may be null.
     */
    @Throws(AperturaException::class)
    override fun `editorSetHeading`(`markdown`: kotlin.String, `cursor`: kotlin.UInt, `level`: kotlin.UByte): kotlin.String? {
        return FfiConverterOptionalString.lift(
            callWithHandle {
                uniffiRustCallWithError(AperturaException) { _status ->
                    UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_editor_set_heading(
                        it,
                        FfiConverterString.lower(`markdown`),
                        FfiConverterUInt.lower(`cursor`),
                        FfiConverterUByte.lower(`level`),
                        _status,
                    )
                }
            }
        )
    }

    /**
     * Lowers the markdown, the start and end positions as UInt, and the delimiter string, then
     * lifts a non-null String.
     */
    @Throws(AperturaException::class)
    override fun `editorToggleInline`(`markdown`: kotlin.String, `start`: kotlin.UInt, `end`: kotlin.UInt, `delim`: kotlin.String): kotlin.String {
        return FfiConverterString.lift(
            callWithHandle {
                uniffiRustCallWithError(AperturaException) { _status ->
                    UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_editor_toggle_inline(
                        it,
                        FfiConverterString.lower(`markdown`),
                        FfiConverterUInt.lower(`start`),
                        FfiConverterUInt.lower(`end`),
                        FfiConverterString.lower(`delim`),
                        _status,
                    )
                }
            }
        )
    }

    /**
     * Takes no arguments and lifts a list of Strings from the completed buffer with
     * FfiConverterSequenceString.
     */
    @Throws(AperturaException::class)
    override suspend fun `emptySpaceTrash`(): List<kotlin.String> {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_empty_space_trash(
                    uniffiHandle,
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_rust_buffer(future) },
            { FfiConverterSequenceString.lift(it) },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * A Boolean result comes through the i8 future trio and is lifted by FfiConverterBoolean.
     */
    @Throws(AperturaException::class)
    override suspend fun `enterOfflineCrypto`(`serverUrl`: kotlin.String, `username`: kotlin.String, `keystoreDir`: kotlin.String): kotlin.Boolean {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_enter_offline_crypto(
                    uniffiHandle,
                    FfiConverterString.lower(`serverUrl`),
                    FfiConverterString.lower(`username`),
                    FfiConverterString.lower(`keystoreDir`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_i8(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_i8(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_i8(future) },
            { FfiConverterBoolean.lift(it) },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Sends the fallback string as its only argument and lifts the String returned by the
     * completed rust_buffer future.
     */
    @Throws(AperturaException::class)
    override suspend fun `exportOpenDocHtml`(`fallback`: kotlin.String): kotlin.String {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_export_open_doc_html(
                    uniffiHandle,
                    FfiConverterString.lower(`fallback`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_rust_buffer(future) },
            { FfiConverterString.lift(it) },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * No arguments. It lifts a String from the rust_buffer future and raises AperturaException on
     * an error status.
     */
    @Throws(AperturaException::class)
    override suspend fun `exportOpenDocMarkdown`(): kotlin.String {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_export_open_doc_markdown(
                    uniffiHandle,
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_rust_buffer(future) },
            { FfiConverterString.lift(it) },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Same no-argument String-export shape as exportOpenDocMarkdown.
     */
    @Throws(AperturaException::class)
    override suspend fun `exportOpenDocPlainText`(): kotlin.String {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_export_open_doc_plain_text(
                    uniffiHandle,
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_rust_buffer(future) },
            { FfiConverterString.lift(it) },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * before (Long?) and limit (UInt?) go through optional converters, so null is sent as absent
     * rather than as zero. unreadOnly is a plain Boolean, and an InboxFetchDto is lifted back.
     */
    @Throws(AperturaException::class)
    override suspend fun `fetchInbox`(`before`: kotlin.Long?, `limit`: kotlin.UInt?, `unreadOnly`: kotlin.Boolean): InboxFetchDto {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_fetch_inbox(
                    uniffiHandle,
                    FfiConverterOptionalLong.lower(`before`),
                    FfiConverterOptionalUInt.lower(`limit`),
                    FfiConverterBoolean.lower(`unreadOnly`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_rust_buffer(future) },
            { FfiConverterTypeInboxFetchDTO.lift(it) },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Sends one string and returns the String lifted from the completed buffer.
     */
    @Throws(AperturaException::class)
    override suspend fun `findOrCreateDmChannel`(`otherUserPubkey`: kotlin.String): kotlin.String {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_find_or_create_dm_channel(
                    uniffiHandle,
                    FfiConverterString.lower(`otherUserPubkey`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_rust_buffer(future) },
            { FfiConverterString.lift(it) },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Void async call taking the keystore directory. Completion returns Unit or throws
     * AperturaException.
     */
    @Throws(AperturaException::class)
    override suspend fun `forgetCryptoIdentity`(`keystoreDir`: kotlin.String) {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_forget_crypto_identity(
                    uniffiHandle,
                    FfiConverterString.lower(`keystoreDir`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_void(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_void(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_void(future) },
            { Unit },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Synchronous, with no arguments beyond the handle. An error status becomes AperturaException
     * through uniffiRustCallWithError.
     */
    @Throws(AperturaException::class)
    override fun `generateMnemonic`(): kotlin.String {
        return FfiConverterString.lift(
            callWithHandle {
                uniffiRustCallWithError(AperturaException) { _status ->
                    UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_generate_mnemonic(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    /**
     * The id list is lowered as one sequence buffer, and the RefEdgeDto list is lifted back from
     * the rust_buffer future.
     */
    @Throws(AperturaException::class)
    override suspend fun `graphReferenceEdges`(`nodeIds`: List<kotlin.String>): List<RefEdgeDto> {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_graph_reference_edges(
                    uniffiHandle,
                    FfiConverterSequenceString.lower(`nodeIds`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_rust_buffer(future) },
            { FfiConverterSequenceTypeRefEdgeDTO.lift(it) },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * No arguments. It lifts a DeviceSessionDto list from the completed buffer.
     */
    @Throws(AperturaException::class)
    override suspend fun `listDeviceSessions`(): List<DeviceSessionDto> {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_list_device_sessions(
                    uniffiHandle,
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_rust_buffer(future) },
            { FfiConverterSequenceTypeDeviceSessionDTO.lift(it) },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Sends the server URL and lifts a SpaceMeta list, the same type that currentSpaces and
     * refreshSpaces return.
     */
    @Throws(AperturaException::class)
    override suspend fun `loadCachedSpaces`(`serverUrl`: kotlin.String): List<SpaceMeta> {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_load_cached_spaces(
                    uniffiHandle,
                    FfiConverterString.lower(`serverUrl`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_rust_buffer(future) },
            { FfiConverterSequenceTypeSpaceMeta.lift(it) },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Synchronous and declares no error type. The optional converter yields null when no key is
     * present.
     */
    override fun `localPubkey`(): kotlin.String? {
        return FfiConverterOptionalString.lift(
            callWithHandle {
                uniffiRustCall() { _status ->
                    UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_local_pubkey(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    /**
     * Sends two strings, server URL and session token, and lifts a SessionInfo like the connect
     * methods do.
     */
    @Throws(AperturaException::class)
    override suspend fun `loginWithDeviceSession`(`serverUrl`: kotlin.String, `sessionToken`: kotlin.String): SessionInfo {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_login_with_device_session(
                    uniffiHandle,
                    FfiConverterString.lower(`serverUrl`),
                    FfiConverterString.lower(`sessionToken`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_rust_buffer(future) },
            { FfiConverterTypeSessionInfo.lift(it) },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * No-argument void async call. The awaited Unit signals completion.
     */
    @Throws(AperturaException::class)
    override suspend fun `logout`() {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_logout(
                    uniffiHandle,
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_void(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_void(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_void(future) },
            { Unit },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * The InboxMarkReadDto record is lowered by its converter, and the void trio gives back Unit.
     */
    @Throws(AperturaException::class)
    override suspend fun `markInboxRead`(`target`: InboxMarkReadDto) {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_mark_inbox_read(
                    uniffiHandle,
                    FfiConverterTypeInboxMarkReadDTO.lower(`target`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_void(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_void(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_void(future) },
            { Unit },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Both newParentId and order are optional: null is lowered as an absent value by the optional
     * String and Double converters. Only docId is required.
     */
    @Throws(AperturaException::class)
    override suspend fun `moveNodeInSpace`(`docId`: kotlin.String, `newParentId`: kotlin.String?, `order`: kotlin.Double?) {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_move_node_in_space(
                    uniffiHandle,
                    FfiConverterString.lower(`docId`),
                    FfiConverterOptionalString.lower(`newParentId`),
                    FfiConverterOptionalDouble.lower(`order`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_void(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_void(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_void(future) },
            { Unit },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * The recipient list is lowered as a sequence of Strings, and the title as a String. No result
     * beyond Unit.
     */
    @Throws(AperturaException::class)
    override suspend fun `notifyDocMention`(`recipientPubkeys`: List<kotlin.String>, `docTitle`: kotlin.String) {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_notify_doc_mention(
                    uniffiHandle,
                    FfiConverterSequenceString.lower(`recipientPubkeys`),
                    FfiConverterString.lower(`docTitle`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_void(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_void(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_void(future) },
            { Unit },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Synchronous registration: the observer is lowered by FfiConverterTypeChatObserver and passed
     * with the cloned handle. The call returns nothing.
     */
    override fun `observeChat`(`observer`: ChatObserver) {
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_observe_chat(
                    it,
                    FfiConverterTypeChatObserver.lower(`observer`),
                    _status,
                )
            }
        }
    }

    /**
     * Same synchronous registration shape as observeChat, with the ConnectionObserver converter.
     */
    override fun `observeConnection`(`observer`: ConnectionObserver) {
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_observe_connection(
                    it,
                    FfiConverterTypeConnectionObserver.lower(`observer`),
                    _status,
                )
            }
        }
    }

    /**
     * Registers an EmbedPreviewObserver through its converter in one synchronous call.
     */
    override fun `observeEmbedPreviews`(`observer`: EmbedPreviewObserver) {
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_observe_embed_previews(
                    it,
                    FfiConverterTypeEmbedPreviewObserver.lower(`observer`),
                    _status,
                )
            }
        }
    }

    /**
     * Registers an OpenDocObserver through its converter. Like the other observe methods, it
     * declares no error type.
     */
    override fun `observeOpenDoc`(`observer`: OpenDocObserver) {
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_observe_open_doc(
                    it,
                    FfiConverterTypeOpenDocObserver.lower(`observer`),
                    _status,
                )
            }
        }
    }

    /**
     * Same synchronous registration shape, lowered by FfiConverterTypeOpenSpaceObserver.
     */
    override fun `observeOpenSpace`(`observer`: OpenSpaceObserver) {
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_observe_open_space(
                    it,
                    FfiConverterTypeOpenSpaceObserver.lower(`observer`),
                    _status,
                )
            }
        }
    }

    /**
     * Same synchronous registration shape, lowered by FfiConverterTypeSpacesObserver.
     */
    override fun `observeSpaces`(`observer`: SpacesObserver) {
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_observe_spaces(
                    it,
                    FfiConverterTypeSpacesObserver.lower(`observer`),
                    _status,
                )
            }
        }
    }

    /**
     * Synchronous, unlike openDoc and openSpace. It lowers the id, makes one native call under the
     * held count, and declares no error type.
     */
    override fun `openChannel`(`channelDocId`: kotlin.String) {
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_open_channel(
                    it,
                    FfiConverterString.lower(`channelDocId`),
                    _status,
                )
            }
        }
    }

    /**
     * Async and void. It sends the doc id and awaits completion through the void trio, throwing
     * AperturaException on an error status.
     */
    @Throws(AperturaException::class)
    override suspend fun `openDoc`(`docId`: kotlin.String) {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_open_doc(
                    uniffiHandle,
                    FfiConverterString.lower(`docId`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_void(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_void(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_void(future) },
            { Unit },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Same async void shape as openDoc, with its own native entry point.
     */
    @Throws(AperturaException::class)
    override suspend fun `openLocalDoc`(`docId`: kotlin.String) {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_open_local_doc(
                    uniffiHandle,
                    FfiConverterString.lower(`docId`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_void(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_void(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_void(future) },
            { Unit },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Same async void shape, taking a space id.
     */
    @Throws(AperturaException::class)
    override suspend fun `openLocalSpace`(`spaceId`: kotlin.String) {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_open_local_space(
                    uniffiHandle,
                    FfiConverterString.lower(`spaceId`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_void(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_void(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_void(future) },
            { Unit },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Async void call taking a space id. It differs from openLocalSpace only in the native entry
     * point.
     */
    @Throws(AperturaException::class)
    override suspend fun `openSpace`(`spaceId`: kotlin.String) {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_open_space(
                    uniffiHandle,
                    FfiConverterString.lower(`spaceId`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_void(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_void(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_void(future) },
            { Unit },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Sends one string and returns the String lifted from the completed buffer.
     */
    @Throws(AperturaException::class)
    override suspend fun `ping`(`name`: kotlin.String): kotlin.String {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_ping(
                    uniffiHandle,
                    FfiConverterString.lower(`name`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_rust_buffer(future) },
            { FfiConverterString.lift(it) },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Sends a URL string and lifts a ProbedServerDto record from the completed buffer.
     */
    @Throws(AperturaException::class)
    override suspend fun `probeServer`(`url`: kotlin.String): ProbedServerDto {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_probe_server(
                    uniffiHandle,
                    FfiConverterString.lower(`url`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_rust_buffer(future) },
            { FfiConverterTypeProbedServerDTO.lift(it) },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Four Strings and a SelectionDto record are lowered in order. Nothing is returned but Unit.
     */
    @Throws(AperturaException::class)
    override suspend fun `publishDocAwareness`(`name`: kotlin.String, `color`: kotlin.String, `userId`: kotlin.String, `publicKey`: kotlin.String, `selection`: SelectionDto) {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_publish_doc_awareness(
                    uniffiHandle,
                    FfiConverterString.lower(`name`),
                    FfiConverterString.lower(`color`),
                    FfiConverterString.lower(`userId`),
                    FfiConverterString.lower(`publicKey`),
                    FfiConverterTypeSelectionDTO.lower(`selection`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_void(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_void(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_void(future) },
            { Unit },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * The JSON argument is sent as a plain String. No parsing or validation happens on this side.
     */
    @Throws(AperturaException::class)
    override suspend fun `publishDocAwarenessCustom`(`json`: kotlin.String) {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_publish_doc_awareness_custom(
                    uniffiHandle,
                    FfiConverterString.lower(`json`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_void(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_void(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_void(future) },
            { Unit },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Same four leading Strings as publishDocAwareness, without a selection record.
     */
    @Throws(AperturaException::class)
    override suspend fun `publishSpaceAwareness`(`name`: kotlin.String, `color`: kotlin.String, `userId`: kotlin.String, `publicKey`: kotlin.String) {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_publish_space_awareness(
                    uniffiHandle,
                    FfiConverterString.lower(`name`),
                    FfiConverterString.lower(`color`),
                    FfiConverterString.lower(`userId`),
                    FfiConverterString.lower(`publicKey`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_void(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_void(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_void(future) },
            { Unit },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Boolean result through the i8 future trio, lifted by FfiConverterBoolean.
     */
    @Throws(AperturaException::class)
    override suspend fun `purgeTrashEntryInSpace`(`docId`: kotlin.String): kotlin.Boolean {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_purge_trash_entry_in_space(
                    uniffiHandle,
                    FfiConverterString.lower(`docId`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_i8(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_i8(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_i8(future) },
            { FfiConverterBoolean.lift(it) },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Async SpaceMeta list result. The lifted list is returned as the value of the suspending
     * call.
     */
    @Throws(AperturaException::class)
    override suspend fun `refreshSpaces`(): List<SpaceMeta> {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_refresh_spaces(
                    uniffiHandle,
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_rust_buffer(future) },
            { FfiConverterSequenceTypeSpaceMeta.lift(it) },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Void async call with two strings, doc id and label.
     */
    @Throws(AperturaException::class)
    override suspend fun `renameNodeInSpace`(`docId`: kotlin.String, `label`: kotlin.String) {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_rename_node_in_space(
                    uniffiHandle,
                    FfiConverterString.lower(`docId`),
                    FfiConverterString.lower(`label`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_void(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_void(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_void(future) },
            { Unit },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * mnemonic is optional, so null is lowered as absent. The three other Strings are required,
     * and a String is returned.
     */
    @Throws(AperturaException::class)
    override suspend fun `restoreCryptoIdentity`(`keystoreDir`: kotlin.String, `username`: kotlin.String, `mnemonic`: kotlin.String?, `passphrase`: kotlin.String): kotlin.String {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_restore_crypto_identity(
                    uniffiHandle,
                    FfiConverterString.lower(`keystoreDir`),
                    FfiConverterString.lower(`username`),
                    FfiConverterOptionalString.lower(`mnemonic`),
                    FfiConverterString.lower(`passphrase`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_rust_buffer(future) },
            { FfiConverterString.lift(it) },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Sends a doc id through the void future trio and returns Unit on success.
     */
    @Throws(AperturaException::class)
    override suspend fun `restoreNodeInSpace`(`docId`: kotlin.String) {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_restore_node_in_space(
                    uniffiHandle,
                    FfiConverterString.lower(`docId`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_void(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_void(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_void(future) },
            { Unit },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * The ResumeRequest record is lowered by its converter, and a SessionInfo is lifted back, like
     * connect.
     */
    @Throws(AperturaException::class)
    override suspend fun `resume`(`req`: ResumeRequest): SessionInfo {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_resume(
                    uniffiHandle,
                    FfiConverterTypeResumeRequest.lower(`req`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_rust_buffer(future) },
            { FfiConverterTypeSessionInfo.lift(it) },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Synchronous, with no arguments and no declared error type, so it uses plain uniffiRustCall.
     */
    override fun `resyncOpenSpace`() {
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_resync_open_space(
                    it,
                    _status,
                )
            }
        }
    }

    /**
     * No arguments. A Boolean comes back through the i8 future trio.
     */
    @Throws(AperturaException::class)
    override suspend fun `retryResume`(): kotlin.Boolean {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_retry_resume(
                    uniffiHandle,
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_i8(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_i8(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_i8(future) },
            { FfiConverterBoolean.lift(it) },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Sends one session id string and awaits Unit through the void trio.
     */
    @Throws(AperturaException::class)
    override suspend fun `revokeDeviceSession`(`sessionId`: kotlin.String) {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_revoke_device_session(
                    uniffiHandle,
                    FfiConverterString.lower(`sessionId`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_void(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_void(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_void(future) },
            { Unit },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * limit is optional: null is lowered as absent by FfiConverterOptionalUInt. Results are lifted
     * as a SearchHitDto list.
     */
    @Throws(AperturaException::class)
    override suspend fun `searchDocs`(`query`: kotlin.String, `limit`: kotlin.UInt?): List<SearchHitDto> {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_search_docs(
                    uniffiHandle,
                    FfiConverterString.lower(`query`),
                    FfiConverterOptionalUInt.lower(`limit`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_rust_buffer(future) },
            { FfiConverterSequenceTypeSearchHitDTO.lift(it) },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * id is nullable and lowered by FfiConverterOptionalString, so passing null sends an absent
     * value through this synchronous call.
     */
    override fun `selectSpace`(`id`: kotlin.String?) {
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_select_space(
                    it,
                    FfiConverterOptionalString.lower(`id`),
                    _status,
                )
            }
        }
    }

    /**
     * Synchronous optional String getter. It returns null when the native side reports no value.
     */
    override fun `selectedSpaceId`(): kotlin.String? {
        return FfiConverterOptionalString.lift(
            callWithHandle {
                uniffiRustCall() { _status ->
                    UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_selected_space_id(
                        it,
                        _status,
                    )
                }
            }
        )
    }

    /**
     * content, the mentions list (as a String sequence) and the optional replyTo are lowered in
     * order. The sent ChatMessageDto is lifted back.
     */
    @Throws(AperturaException::class)
    override suspend fun `sendChatMessage`(`content`: kotlin.String, `mentions`: List<kotlin.String>, `replyTo`: kotlin.String?): ChatMessageDto {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_send_chat_message(
                    uniffiHandle,
                    FfiConverterString.lower(`content`),
                    FfiConverterSequenceString.lower(`mentions`),
                    FfiConverterOptionalString.lower(`replyTo`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_rust_buffer(future) },
            { FfiConverterTypeChatMessageDTO.lift(it) },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Synchronous and declares AperturaException, raised by uniffiRustCallWithError. There is no
     * result to lift.
     */
    @Throws(AperturaException::class)
    override fun `setCacheDir`(`dir`: kotlin.String) {
        callWithHandle {
            uniffiRustCallWithError(AperturaException) { _status ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_set_cache_dir(
                    it,
                    FfiConverterString.lower(`dir`),
                    _status,
                )
            }
        }
    }

    /**
     * Sends one String and returns a Boolean lifted from the i8 future.
     */
    @Throws(AperturaException::class)
    override suspend fun `setDocHeaderText`(`text`: kotlin.String): kotlin.Boolean {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_set_doc_header_text(
                    uniffiHandle,
                    FfiConverterString.lower(`text`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_i8(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_i8(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_i8(future) },
            { FfiConverterBoolean.lift(it) },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Synchronous like setCacheDir, but it declares no error type, so it uses uniffiRustCall
     * instead of the AperturaException variant.
     */
    override fun `setKeystoreDir`(`dir`: kotlin.String) {
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_set_keystore_dir(
                    it,
                    FfiConverterString.lower(`dir`),
                    _status,
                )
            }
        }
    }

    /**
     * Lowers a node id and a Boolean, and awaits Unit through the void trio.
     */
    @Throws(AperturaException::class)
    override suspend fun `setNodeCheckedInSpace`(`nodeId`: kotlin.String, `checked`: kotlin.Boolean) {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_set_node_checked_in_space(
                    uniffiHandle,
                    FfiConverterString.lower(`nodeId`),
                    FfiConverterBoolean.lower(`checked`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_void(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_void(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_void(future) },
            { Unit },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * patchJson is passed through as a String, and the result is only Unit or an
     * AperturaException.
     */
    @Throws(AperturaException::class)
    override suspend fun `setNodeMetaInSpace`(`nodeId`: kotlin.String, `patchJson`: kotlin.String) {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_set_node_meta_in_space(
                    uniffiHandle,
                    FfiConverterString.lower(`nodeId`),
                    FfiConverterString.lower(`patchJson`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_void(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_void(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_void(future) },
            { Unit },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Takes one JSON String for all entries and awaits Unit through the void trio.
     */
    @Throws(AperturaException::class)
    override suspend fun `setNodeMetaManyInSpace`(`entriesJson`: kotlin.String) {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_set_node_meta_many_in_space(
                    uniffiHandle,
                    FfiConverterString.lower(`entriesJson`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_void(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_void(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_void(future) },
            { Unit },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Sends the whole text as one String and awaits Unit.
     */
    @Throws(AperturaException::class)
    override suspend fun `setOpenDocCodeText`(`text`: kotlin.String) {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_set_open_doc_code_text(
                    uniffiHandle,
                    FfiConverterString.lower(`text`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_void(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_void(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_void(future) },
            { Unit },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Synchronous, with no arguments and no result. The count is held for the one native call.
     */
    override fun `stopDocPreviews`() {
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_stop_doc_previews(
                    it,
                    _status,
                )
            }
        }
    }

    /**
     * Same synchronous shape as stopDocPreviews, with no declared error type.
     */
    override fun `typingInChannel`() {
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_typing_in_channel(
                    it,
                    _status,
                )
            }
        }
    }

    /**
     * Void async call with one String argument.
     */
    @Throws(AperturaException::class)
    override suspend fun `updateDisplayName`(`name`: kotlin.String) {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_update_display_name(
                    uniffiHandle,
                    FfiConverterString.lower(`name`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_void(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_void(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_void(future) },
            { Unit },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * data is lowered by FfiConverterByteArray along with three Strings. An UploadDto record is
     * lifted from the completed buffer.
     */
    @Throws(AperturaException::class)
    override suspend fun `uploadFile`(`docId`: kotlin.String, `data`: kotlin.ByteArray, `filename`: kotlin.String, `mimeType`: kotlin.String): UploadDto {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_upload_file(
                    uniffiHandle,
                    FfiConverterString.lower(`docId`),
                    FfiConverterByteArray.lower(`data`),
                    FfiConverterString.lower(`filename`),
                    FfiConverterString.lower(`mimeType`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_rust_buffer(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_rust_buffer(future) },
            { FfiConverterTypeUploadDTO.lift(it) },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Like docPreview in its arguments, but it uses the void trio and returns no preview.
     */
    @Throws(AperturaException::class)
    override suspend fun `watchDocPreview`(`docId`: kotlin.String, `maxLines`: kotlin.UInt) {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_watch_doc_preview(
                    uniffiHandle,
                    FfiConverterString.lower(`docId`),
                    FfiConverterUInt.lower(`maxLines`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_void(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_void(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_void(future) },
            { Unit },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Sends the body String and awaits Unit. An error status becomes AperturaException.
     */
    @Throws(AperturaException::class)
    override suspend fun `writeOpenDocMarkdown`(`body`: kotlin.String) {
        return uniffiRustCallAsync(
            callWithHandle { uniffiHandle ->
                UniffiLib.uniffi_apertura_ffi_fn_method_aperturasession_write_open_doc_markdown(
                    uniffiHandle,
                    FfiConverterString.lower(`body`),
                )
            },
            { future, callback, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_poll_void(future, callback, continuation) },
            { future, continuation -> UniffiLib.ffi_apertura_ffi_rust_future_complete_void(future, continuation) },
            { future -> UniffiLib.ffi_apertura_ffi_rust_future_free_void(future) },
            { Unit },
            AperturaException.ErrorHandler,
        )
    }

    /**
     * Declared empty, which lets companion extension functions be attached to the class.
     */
    companion object
}
