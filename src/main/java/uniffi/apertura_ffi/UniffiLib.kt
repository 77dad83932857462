/*
 * Declares the entry points of the native apertura_ffi library and connects its callback
 * interfaces the first time this object is used. Kotlin callers pass a session handle as a Long,
 * plus arguments lowered into RustBuffer values, Ints or Bytes. Synchronous calls report errors
 * through a trailing UniffiRustCallStatus that the native side fills in. Calls that return a bare
 * Long without that parameter hand back a future handle, which the caller then drives through the
 * matching rust_future poll, complete and free functions near the end. The rustbuffer functions
 * let Kotlin allocate, grow and release the byte buffers both sides exchange. CLEANER is built
 * lazily and shared by every reader.
 */
package uniffi.apertura_ffi

import com.sun.jna.Native

// Native functions are bound through JNA direct mapping when the object is first loaded.
internal object UniffiLib {
    /**
     * Created on first read rather than when the object loads. Kotlin's default lazy mode is
     * synchronized, so concurrent first reads still get a single instance.
     */
    internal val CLEANER: UniffiCleaner by lazy {
        UniffiCleaner.create()
    }

    /**
     * Runs once, on first access to UniffiLib. If anything here throws, for example because the
     * library cannot be loaded, the object fails to initialize and later accesses fail as well, so
     * no external function below is ever usable in that process.
     */
    init {
        // Links every external fun in this object to the symbol of the same name in the library
        // named by findLibraryName("apertura_ffi"). Calling any of them before this line has run
        // throws UnsatisfiedLinkError, which is why it comes before the callback registrations.
        Native.register(UniffiLib::class.java, findLibraryName("apertura_ffi"))
        // The six callback interfaces register against this object only after binding, so any of
        // the init_callback_vtable functions declared below that they call is already linked. A
        // new callback interface belongs here, after Native.register.
        uniffiCallbackInterfaceChatObserver.register(this)
        uniffiCallbackInterfaceConnectionObserver.register(this)
        uniffiCallbackInterfaceEmbedPreviewObserver.register(this)
        uniffiCallbackInterfaceOpenDocObserver.register(this)
        uniffiCallbackInterfaceOpenSpaceObserver.register(this)
        uniffiCallbackInterfaceSpacesObserver.register(this)
    }

    /**
     * Takes an existing session handle and returns a second Long handle. Each handle obtained here
     * or from the constructor is released on its own through the free function below.
     */
    external fun uniffi_apertura_ffi_fn_clone_aperturasession(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Long
    /**
     * Creates a native session synchronously and returns its handle. An error is reported only
     * through the status out-parameter, so callers check it before using the returned Long.
     */
    external fun uniffi_apertura_ffi_fn_constructor_aperturasession_new(uniffi_out_err: UniffiRustCallStatus): Long
    /**
     * Releases one handle. Every handle from the constructor or from clone should reach this
     * function once.
     */
    external fun uniffi_apertura_ffi_fn_free_aperturasession(`handle`: Long, uniffi_out_err: UniffiRustCallStatus): Unit
    /**
     * Takes no session handle, unlike the method entry points, so it can run with no session
     * created. The cells arrive as a JSON string serialized into a RustBuffer, and the result
     * returns as a RustBuffer.
     */
    external fun uniffi_apertura_ffi_fn_func_recalc_sheet(`cellsJson`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * There is one init function per callback interface registered in init, each with its own
     * vtable type. The vtable is a JNA Structure without ByValue, so by JNA's rule it is passed by
     * reference.
     */
    external fun uniffi_apertura_ffi_fn_init_callback_vtable_chatobserver(`vtable`: UniffiVTableCallbackInterfaceChatObserver): Unit
    external fun uniffi_apertura_ffi_fn_init_callback_vtable_connectionobserver(`vtable`: UniffiVTableCallbackInterfaceConnectionObserver): Unit
    external fun uniffi_apertura_ffi_fn_init_callback_vtable_embedpreviewobserver(`vtable`: UniffiVTableCallbackInterfaceEmbedPreviewObserver): Unit
    external fun uniffi_apertura_ffi_fn_init_callback_vtable_opendocobserver(`vtable`: UniffiVTableCallbackInterfaceOpenDocObserver): Unit
    external fun uniffi_apertura_ffi_fn_init_callback_vtable_openspaceobserver(`vtable`: UniffiVTableCallbackInterfaceOpenSpaceObserver): Unit
    external fun uniffi_apertura_ffi_fn_init_callback_vtable_spacesobserver(`vtable`: UniffiVTableCallbackInterfaceSpacesObserver): Unit
    /**
     * This call is async: it returns a future handle, not the result. It has no status parameter
     * because errors are read later through the matching complete call. The anchor and head values
     * go as raw Ints, and the two command strings go as RustBuffers.
     */
    external fun uniffi_apertura_ffi_fn_method_aperturasession_apply_open_doc_editor_command(`ptr`: Long,
        `cmdName`: RustBuffer.ByValue,
        `cmdArg`: RustBuffer.ByValue,
        `anchor`: Int,
        `head`: Int,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_apply_open_doc_join_backward(`ptr`: Long,
        `blockIdx`: Int,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_apply_open_doc_join_list_item(`ptr`: Long,
        `path`: RustBuffer.ByValue,
): Long
    /**
     * Four Ints mark a range as two block-and-offset pairs in the order fromBlock, fromOffset,
     * toBlock, toOffset. Because all four share one type, a swapped argument on the Kotlin side
     * still compiles and silently sends a different range.
     */
    external fun uniffi_apertura_ffi_fn_method_aperturasession_apply_open_doc_multi_block_replace(`ptr`: Long,
        `fromBlock`: Int,
        `fromOffset`: Int,
        `toBlock`: Int,
        `toOffset`: Int,
        `replacement`: RustBuffer.ByValue,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_apply_open_doc_split_block(`ptr`: Long,
        `blockIdx`: Int,
        `from`: Int,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_apply_open_doc_split_list_item(`ptr`: Long,
        `path`: RustBuffer.ByValue,
        `from`: Int,
): Long
    /**
     * This variant addresses the block by its integer index. The _at_path variant below takes a
     * serialized path instead, while from, length and text keep the same order in both.
     */
    external fun uniffi_apertura_ffi_fn_method_aperturasession_apply_open_doc_text_input(`ptr`: Long,
        `blockIdx`: Int,
        `from`: Int,
        `length`: Int,
        `text`: RustBuffer.ByValue,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_apply_open_doc_text_input_at_path(`ptr`: Long,
        `path`: RustBuffer.ByValue,
        `from`: Int,
        `length`: Int,
        `text`: RustBuffer.ByValue,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_change_node_type_in_space(`ptr`: Long,
        `docId`: RustBuffer.ByValue,
        `pageType`: RustBuffer.ByValue,
): Long
    /**
     * The close operations are synchronous and return Unit, so the status struct is their only
     * outcome.
     */
    external fun uniffi_apertura_ffi_fn_method_aperturasession_close_channel(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_apertura_ffi_fn_method_aperturasession_close_doc(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_apertura_ffi_fn_method_aperturasession_close_space(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    /**
     * connect and resume each take one serialized request in req. The anonymous and crypto
     * variants below take their strings as separate RustBuffers in a fixed order.
     */
    external fun uniffi_apertura_ffi_fn_method_aperturasession_connect(`ptr`: Long,
        `req`: RustBuffer.ByValue,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_connect_anonymous(`ptr`: Long,
        `serverUrl`: RustBuffer.ByValue,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_connect_with_crypto(`ptr`: Long,
        `serverUrl`: RustBuffer.ByValue,
        `keystoreDir`: RustBuffer.ByValue,
        `displayName`: RustBuffer.ByValue,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_create_child_in_space(`ptr`: Long,
        `parentId`: RustBuffer.ByValue,
        `label`: RustBuffer.ByValue,
        `pageType`: RustBuffer.ByValue,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_create_device_session(`ptr`: Long,
        `deviceName`: RustBuffer.ByValue,
): Long
    /**
     * isPrivate crosses as a Byte. UniFFI lowers a Kotlin Boolean to 1 for true and 0 for false,
     * and unreadOnly and checked below travel the same way.
     */
    external fun uniffi_apertura_ffi_fn_method_aperturasession_create_space(`ptr`: Long,
        `name`: RustBuffer.ByValue,
        `description`: RustBuffer.ByValue,
        `isPrivate`: Byte,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_create_top_level_in_space(`ptr`: Long,
        `label`: RustBuffer.ByValue,
        `pageType`: RustBuffer.ByValue,
): Long
    /**
     * Each crypto identity call receives keystoreDir explicitly, even though set_keystore_dir also
     * exists. These calls are async, so the mnemonic or key comes back only through a future.
     */
    external fun uniffi_apertura_ffi_fn_method_aperturasession_crypto_identity_mnemonic(`ptr`: Long,
        `keystoreDir`: RustBuffer.ByValue,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_crypto_identity_public_key(`ptr`: Long,
        `keystoreDir`: RustBuffer.ByValue,
): Long
    /**
     * The current_* readers are synchronous. Each returns a Rust-allocated RustBuffer that the
     * caller lifts into Kotlin values, and an error, if any, appears only in the status.
     */
    external fun uniffi_apertura_ffi_fn_method_aperturasession_current_chat_messages(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_apertura_ffi_fn_method_aperturasession_current_doc(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_apertura_ffi_fn_method_aperturasession_current_doc_peers(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_apertura_ffi_fn_method_aperturasession_current_doc_sync(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * The count comes back directly as an Int rather than inside a RustBuffer, and so does
     * current_space_unsynced_count below.
     */
    external fun uniffi_apertura_ffi_fn_method_aperturasession_current_doc_unsynced_count(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Int
    /**
     * A getter without a status parameter is still async. The Long it returns is a future handle,
     * not the code text, and the text arrives from the rust_buffer complete call.
     */
    external fun uniffi_apertura_ffi_fn_method_aperturasession_current_open_doc_code_text(`ptr`: Long,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_current_open_doc_editor_json(`ptr`: Long,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_current_session(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_apertura_ffi_fn_method_aperturasession_current_space_peers(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_apertura_ffi_fn_method_aperturasession_current_space_sync(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_apertura_ffi_fn_method_aperturasession_current_space_trash(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_apertura_ffi_fn_method_aperturasession_current_space_tree(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_apertura_ffi_fn_method_aperturasession_current_space_unsynced_count(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Int
    external fun uniffi_apertura_ffi_fn_method_aperturasession_current_spaces(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * These three id readers, like selected_space_id further down, return a serialized RustBuffer
     * rather than a plain string.
     */
    external fun uniffi_apertura_ffi_fn_method_aperturasession_currently_open_channel_id(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_apertura_ffi_fn_method_aperturasession_currently_open_doc_id(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_apertura_ffi_fn_method_aperturasession_currently_open_space_id(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Chat mutations are async, while opening a channel, closing one and signalling typing are
     * synchronous Unit calls.
     */
    external fun uniffi_apertura_ffi_fn_method_aperturasession_delete_chat_message(`ptr`: Long,
        `messageId`: RustBuffer.ByValue,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_delete_node_in_space(`ptr`: Long,
        `docId`: RustBuffer.ByValue,
): Long
    /**
     * maxLines is a plain Int that this side passes through without checking. watch_doc_preview
     * takes the same pair, and stop_doc_previews takes only the session.
     */
    external fun uniffi_apertura_ffi_fn_method_aperturasession_doc_preview(`ptr`: Long,
        `docId`: RustBuffer.ByValue,
        `maxLines`: Int,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_download_upload(`ptr`: Long,
        `docId`: RustBuffer.ByValue,
        `uploadId`: RustBuffer.ByValue,
): Long
    /**
     * This takes only the session handle and is async, so its outcome, including any error, is
     * known only after the future completes.
     */
    external fun uniffi_apertura_ffi_fn_method_aperturasession_drain_replay_queue(`ptr`: Long,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_duplicate_node_in_space(`ptr`: Long,
        `nodeId`: RustBuffer.ByValue,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_edit_chat_message(`ptr`: Long,
        `messageId`: RustBuffer.ByValue,
        `content`: RustBuffer.ByValue,
): Long
    /**
     * The editor_* helpers are synchronous. They take the markdown text as a RustBuffer, return a
     * RustBuffer and report failure through the status. Here, start and end are separate Ints, so
     * their order matters.
     */
    external fun uniffi_apertura_ffi_fn_method_aperturasession_editor_insert_link(`ptr`: Long,
        `markdown`: RustBuffer.ByValue,
        `start`: Int,
        `end`: Int,
        `href`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_apertura_ffi_fn_method_aperturasession_editor_plain_text(`ptr`: Long,
        `markdown`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_apertura_ffi_fn_method_aperturasession_editor_round_trip(`ptr`: Long,
        `markdown`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * level is a Byte, so only Kotlin values from -128 to 127 can be passed. If the native side
     * reads it as unsigned, a Kotlin -1 arrives as 255.
     */
    external fun uniffi_apertura_ffi_fn_method_aperturasession_editor_set_heading(`ptr`: Long,
        `markdown`: RustBuffer.ByValue,
        `cursor`: Int,
        `level`: Byte,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_apertura_ffi_fn_method_aperturasession_editor_toggle_inline(`ptr`: Long,
        `markdown`: RustBuffer.ByValue,
        `start`: Int,
        `end`: Int,
        `delim`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_apertura_ffi_fn_method_aperturasession_empty_space_trash(`ptr`: Long,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_enter_offline_crypto(`ptr`: Long,
        `serverUrl`: RustBuffer.ByValue,
        `username`: RustBuffer.ByValue,
        `keystoreDir`: RustBuffer.ByValue,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_export_open_doc_html(`ptr`: Long,
        `fallback`: RustBuffer.ByValue,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_export_open_doc_markdown(`ptr`: Long,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_export_open_doc_plain_text(`ptr`: Long,
): Long
    /**
     * before and limit are RustBuffers, not Int or Long, so they carry serialized values rather
     * than bare numbers. unreadOnly is a lowered Boolean byte.
     */
    external fun uniffi_apertura_ffi_fn_method_aperturasession_fetch_inbox(`ptr`: Long,
        `before`: RustBuffer.ByValue,
        `limit`: RustBuffer.ByValue,
        `unreadOnly`: Byte,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_find_or_create_dm_channel(`ptr`: Long,
        `otherUserPubkey`: RustBuffer.ByValue,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_forget_crypto_identity(`ptr`: Long,
        `keystoreDir`: RustBuffer.ByValue,
): Long
    /**
     * This is synchronous, unlike the other identity calls, and its result is a RustBuffer the
     * caller lifts.
     */
    external fun uniffi_apertura_ffi_fn_method_aperturasession_generate_mnemonic(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_apertura_ffi_fn_method_aperturasession_graph_reference_edges(`ptr`: Long,
        `nodeIds`: RustBuffer.ByValue,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_list_device_sessions(`ptr`: Long,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_load_cached_spaces(`ptr`: Long,
        `serverUrl`: RustBuffer.ByValue,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_local_pubkey(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_apertura_ffi_fn_method_aperturasession_login_with_device_session(`ptr`: Long,
        `serverUrl`: RustBuffer.ByValue,
        `sessionToken`: RustBuffer.ByValue,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_logout(`ptr`: Long,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_mark_inbox_read(`ptr`: Long,
        `target`: RustBuffer.ByValue,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_move_node_in_space(`ptr`: Long,
        `docId`: RustBuffer.ByValue,
        `newParentId`: RustBuffer.ByValue,
        `order`: RustBuffer.ByValue,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_notify_doc_mention(`ptr`: Long,
        `recipientPubkeys`: RustBuffer.ByValue,
        `docTitle`: RustBuffer.ByValue,
): Long
    /**
     * observer is a Long handle that stands for a Kotlin callback object. The native side calls
     * back through the vtable installed by the matching init function, and the init block
     * guarantees that install before any of these calls can run.
     */
    external fun uniffi_apertura_ffi_fn_method_aperturasession_observe_chat(`ptr`: Long,
        `observer`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_apertura_ffi_fn_method_aperturasession_observe_connection(`ptr`: Long,
        `observer`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_apertura_ffi_fn_method_aperturasession_observe_embed_previews(`ptr`: Long,
        `observer`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_apertura_ffi_fn_method_aperturasession_observe_open_doc(`ptr`: Long,
        `observer`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_apertura_ffi_fn_method_aperturasession_observe_open_space(`ptr`: Long,
        `observer`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_apertura_ffi_fn_method_aperturasession_observe_spaces(`ptr`: Long,
        `observer`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    /**
     * Opening a channel is synchronous, while opening a doc or space below returns a future
     * handle.
     */
    external fun uniffi_apertura_ffi_fn_method_aperturasession_open_channel(`ptr`: Long,
        `channelDocId`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_apertura_ffi_fn_method_aperturasession_open_doc(`ptr`: Long,
        `docId`: RustBuffer.ByValue,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_open_local_doc(`ptr`: Long,
        `docId`: RustBuffer.ByValue,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_open_local_space(`ptr`: Long,
        `spaceId`: RustBuffer.ByValue,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_open_space(`ptr`: Long,
        `spaceId`: RustBuffer.ByValue,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_ping(`ptr`: Long,
        `name`: RustBuffer.ByValue,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_probe_server(`ptr`: Long,
        `url`: RustBuffer.ByValue,
): Long
    /**
     * Five strings are passed by position. Since all of them are RustBuffers, a swapped argument
     * compiles. The _custom variant replaces them all with one JSON string.
     */
    external fun uniffi_apertura_ffi_fn_method_aperturasession_publish_doc_awareness(`ptr`: Long,
        `name`: RustBuffer.ByValue,
        `color`: RustBuffer.ByValue,
        `userId`: RustBuffer.ByValue,
        `publicKey`: RustBuffer.ByValue,
        `selection`: RustBuffer.ByValue,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_publish_doc_awareness_custom(`ptr`: Long,
        `json`: RustBuffer.ByValue,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_publish_space_awareness(`ptr`: Long,
        `name`: RustBuffer.ByValue,
        `color`: RustBuffer.ByValue,
        `userId`: RustBuffer.ByValue,
        `publicKey`: RustBuffer.ByValue,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_purge_trash_entry_in_space(`ptr`: Long,
        `docId`: RustBuffer.ByValue,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_refresh_spaces(`ptr`: Long,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_rename_node_in_space(`ptr`: Long,
        `docId`: RustBuffer.ByValue,
        `label`: RustBuffer.ByValue,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_restore_crypto_identity(`ptr`: Long,
        `keystoreDir`: RustBuffer.ByValue,
        `username`: RustBuffer.ByValue,
        `mnemonic`: RustBuffer.ByValue,
        `passphrase`: RustBuffer.ByValue,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_restore_node_in_space(`ptr`: Long,
        `docId`: RustBuffer.ByValue,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_resume(`ptr`: Long,
        `req`: RustBuffer.ByValue,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_resync_open_space(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_apertura_ffi_fn_method_aperturasession_retry_resume(`ptr`: Long,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_revoke_device_session(`ptr`: Long,
        `sessionId`: RustBuffer.ByValue,
): Long
    /**
     * limit is a RustBuffer rather than an Int here too, and query is the serialized search
     * string.
     */
    external fun uniffi_apertura_ffi_fn_method_aperturasession_search_docs(`ptr`: Long,
        `query`: RustBuffer.ByValue,
        `limit`: RustBuffer.ByValue,
): Long
    /**
     * Selecting a space is synchronous. selected_space_id reads the choice back, also
     * synchronously.
     */
    external fun uniffi_apertura_ffi_fn_method_aperturasession_select_space(`ptr`: Long,
        `id`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_apertura_ffi_fn_method_aperturasession_selected_space_id(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_apertura_ffi_fn_method_aperturasession_send_chat_message(`ptr`: Long,
        `content`: RustBuffer.ByValue,
        `mentions`: RustBuffer.ByValue,
        `replyTo`: RustBuffer.ByValue,
): Long
    /**
     * The directory setters are synchronous. Their status should be checked before any async call
     * that depends on the directory is started.
     */
    external fun uniffi_apertura_ffi_fn_method_aperturasession_set_cache_dir(`ptr`: Long,
        `dir`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_apertura_ffi_fn_method_aperturasession_set_doc_header_text(`ptr`: Long,
        `text`: RustBuffer.ByValue,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_set_keystore_dir(`ptr`: Long,
        `dir`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_apertura_ffi_fn_method_aperturasession_set_node_checked_in_space(`ptr`: Long,
        `nodeId`: RustBuffer.ByValue,
        `checked`: Byte,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_set_node_meta_in_space(`ptr`: Long,
        `nodeId`: RustBuffer.ByValue,
        `patchJson`: RustBuffer.ByValue,
): Long
    /**
     * This takes all entries as one JSON string, whereas set_node_meta_in_space above takes one
     * node id and one patch.
     */
    external fun uniffi_apertura_ffi_fn_method_aperturasession_set_node_meta_many_in_space(`ptr`: Long,
        `entriesJson`: RustBuffer.ByValue,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_set_open_doc_code_text(`ptr`: Long,
        `text`: RustBuffer.ByValue,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_stop_doc_previews(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_apertura_ffi_fn_method_aperturasession_typing_in_channel(`ptr`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_apertura_ffi_fn_method_aperturasession_update_display_name(`ptr`: Long,
        `name`: RustBuffer.ByValue,
): Long
    /**
     * The file contents travel as a RustBuffer next to three string RustBuffers, so the byte
     * payload goes through the same buffer path as the text arguments.
     */
    external fun uniffi_apertura_ffi_fn_method_aperturasession_upload_file(`ptr`: Long,
        `docId`: RustBuffer.ByValue,
        `data`: RustBuffer.ByValue,
        `filename`: RustBuffer.ByValue,
        `mimeType`: RustBuffer.ByValue,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_watch_doc_preview(`ptr`: Long,
        `docId`: RustBuffer.ByValue,
        `maxLines`: Int,
): Long
    external fun uniffi_apertura_ffi_fn_method_aperturasession_write_open_doc_markdown(`ptr`: Long,
        `body`: RustBuffer.ByValue,
): Long
    /**
     * size is a Long. The buffer comes back Rust-owned and goes to
     * ffi_apertura_ffi_rustbuffer_free once the caller is done with it.
     */
    external fun ffi_apertura_ffi_rustbuffer_alloc(`size`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Turns a ForeignBytes view of Kotlin-side bytes into a RustBuffer, with any failure reported
     * in the status.
     */
    external fun ffi_apertura_ffi_rustbuffer_from_bytes(`bytes`: ForeignBytes.ByValue,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Takes the buffer by value. After this call the same RustBuffer must not be read or freed
     * again.
     */
    external fun ffi_apertura_ffi_rustbuffer_free(`buf`: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    /**
     * Takes the buffer by value and returns a buffer with room for at least additional more bytes.
     * The caller continues with the returned buffer, not the one passed in.
     */
    external fun ffi_apertura_ffi_rustbuffer_reserve(`buf`: RustBuffer.ByValue,
        `additional`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Each result type below repeats the same protocol. poll registers callback with callbackData,
     * and the callback reports either readiness or the need to poll again. complete is then called
     * once to take the value and status, and free releases the handle. cancel stops a pending
     * future, which still needs free afterwards.
     */
    external fun ffi_apertura_ffi_rust_future_poll_u8(`handle`: Long,
        callback: UniffiRustFutureContinuationCallback,
        callbackData: Long,
    ): Unit
    external fun ffi_apertura_ffi_rust_future_cancel_u8(`handle`: Long,
    ): Unit
    external fun ffi_apertura_ffi_rust_future_free_u8(`handle`: Long,
    ): Unit
    /**
     * Both u8 and i8 come back as a Byte. A Rust u8 of 200 reads in Kotlin as 200 - 256 = -56
     * unless the caller converts it with toUByte.
     */
    external fun ffi_apertura_ffi_rust_future_complete_u8(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Byte
    external fun ffi_apertura_ffi_rust_future_poll_i8(`handle`: Long,
        callback: UniffiRustFutureContinuationCallback,
        callbackData: Long,
    ): Unit
    external fun ffi_apertura_ffi_rust_future_cancel_i8(`handle`: Long,
    ): Unit
    external fun ffi_apertura_ffi_rust_future_free_i8(`handle`: Long,
    ): Unit
    external fun ffi_apertura_ffi_rust_future_complete_i8(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Byte
    external fun ffi_apertura_ffi_rust_future_poll_u16(`handle`: Long,
        callback: UniffiRustFutureContinuationCallback,
        callbackData: Long,
    ): Unit
    external fun ffi_apertura_ffi_rust_future_cancel_u16(`handle`: Long,
    ): Unit
    external fun ffi_apertura_ffi_rust_future_free_u16(`handle`: Long,
    ): Unit
    /**
     * A u16 shares Short with i16. For example, 40000 arrives as 40000 - 65536 = -25536.
     */
    external fun ffi_apertura_ffi_rust_future_complete_u16(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Short
    external fun ffi_apertura_ffi_rust_future_poll_i16(`handle`: Long,
        callback: UniffiRustFutureContinuationCallback,
        callbackData: Long,
    ): Unit
    external fun ffi_apertura_ffi_rust_future_cancel_i16(`handle`: Long,
    ): Unit
    external fun ffi_apertura_ffi_rust_future_free_i16(`handle`: Long,
    ): Unit
    external fun ffi_apertura_ffi_rust_future_complete_i16(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Short
    external fun ffi_apertura_ffi_rust_future_poll_u32(`handle`: Long,
        callback: UniffiRustFutureContinuationCallback,
        callbackData: Long,
    ): Unit
    external fun ffi_apertura_ffi_rust_future_cancel_u32(`handle`: Long,
    ): Unit
    external fun ffi_apertura_ffi_rust_future_free_u32(`handle`: Long,
    ): Unit
    /**
     * A u32 shares Int with i32. For example, 3000000000 arrives as 3000000000 - 4294967296 =
     * -1294967296.
     */
    external fun ffi_apertura_ffi_rust_future_complete_u32(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Int
    external fun ffi_apertura_ffi_rust_future_poll_i32(`handle`: Long,
        callback: UniffiRustFutureContinuationCallback,
        callbackData: Long,
    ): Unit
    external fun ffi_apertura_ffi_rust_future_cancel_i32(`handle`: Long,
    ): Unit
    external fun ffi_apertura_ffi_rust_future_free_i32(`handle`: Long,
    ): Unit
    external fun ffi_apertura_ffi_rust_future_complete_i32(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Int
    external fun ffi_apertura_ffi_rust_future_poll_u64(`handle`: Long,
        callback: UniffiRustFutureContinuationCallback,
        callbackData: Long,
    ): Unit
    external fun ffi_apertura_ffi_rust_future_cancel_u64(`handle`: Long,
    ): Unit
    external fun ffi_apertura_ffi_rust_future_free_u64(`handle`: Long,
    ): Unit
    /**
     * A u64 shares Long with i64, so values above Long.MAX_VALUE read as negative unless they are
     * converted with toULong.
     */
    external fun ffi_apertura_ffi_rust_future_complete_u64(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Long
    external fun ffi_apertura_ffi_rust_future_poll_i64(`handle`: Long,
        callback: UniffiRustFutureContinuationCallback,
        callbackData: Long,
    ): Unit
    external fun ffi_apertura_ffi_rust_future_cancel_i64(`handle`: Long,
    ): Unit
    external fun ffi_apertura_ffi_rust_future_free_i64(`handle`: Long,
    ): Unit
    external fun ffi_apertura_ffi_rust_future_complete_i64(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Long
    external fun ffi_apertura_ffi_rust_future_poll_f32(`handle`: Long,
        callback: UniffiRustFutureContinuationCallback,
        callbackData: Long,
    ): Unit
    external fun ffi_apertura_ffi_rust_future_cancel_f32(`handle`: Long,
    ): Unit
    external fun ffi_apertura_ffi_rust_future_free_f32(`handle`: Long,
    ): Unit
    /**
     * The float variants return the value directly, with no buffer to release.
     */
    external fun ffi_apertura_ffi_rust_future_complete_f32(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Float
    external fun ffi_apertura_ffi_rust_future_poll_f64(`handle`: Long,
        callback: UniffiRustFutureContinuationCallback,
        callbackData: Long,
    ): Unit
    external fun ffi_apertura_ffi_rust_future_cancel_f64(`handle`: Long,
    ): Unit
    external fun ffi_apertura_ffi_rust_future_free_f64(`handle`: Long,
    ): Unit
    external fun ffi_apertura_ffi_rust_future_complete_f64(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Double
    external fun ffi_apertura_ffi_rust_future_poll_rust_buffer(`handle`: Long,
        callback: UniffiRustFutureContinuationCallback,
        callbackData: Long,
    ): Unit
    external fun ffi_apertura_ffi_rust_future_cancel_rust_buffer(`handle`: Long,
    ): Unit
    external fun ffi_apertura_ffi_rust_future_free_rust_buffer(`handle`: Long,
    ): Unit
    /**
     * Futures with serialized results complete here. The returned buffer follows the same release
     * rule as other RustBuffers.
     */
    external fun ffi_apertura_ffi_rust_future_complete_rust_buffer(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun ffi_apertura_ffi_rust_future_poll_void(`handle`: Long,
        callback: UniffiRustFutureContinuationCallback,
        callbackData: Long,
    ): Unit
    external fun ffi_apertura_ffi_rust_future_cancel_void(`handle`: Long,
    ): Unit
    external fun ffi_apertura_ffi_rust_future_free_void(`handle`: Long,
    ): Unit
    /**
     * No value is returned, so the status is the only result. A void future is still completed
     * here so that its error can be read before free is called.
     */
    external fun ffi_apertura_ffi_rust_future_complete_void(`handle`: Long,
        uniffi_out_err: UniffiRustCallStatus,
    ): Unit
}
