/*
 * Binds parameterless native functions of the apertura_ffi library through JNA direct mapping and
 * runs two load-time steps against them. Nothing happens until the object is first touched. The
 * init block then registers the externals, and only after that passes this already-bound object to
 * uniffiCheckContractApiVersion and uniffiCheckApiChecksums. Registration must come first, because
 * an external fun can be called only once it is bound. Apart from that binding the object keeps no
 * state, and one function returns the contract version as an Int while every other one returns a
 * Short checksum.
 */
package uniffi.apertura_ffi

import com.sun.jna.Native

// Registers the native checksum functions and verifies the contract version and API checksums on load.
internal object IntegrityCheckingUniffiLib {
    /**
     * Kotlin runs this block once, during JVM class initialization on first access to the object,
     * so concurrent first callers wait for it rather than run it twice. If any step throws, the
     * object never becomes usable: the first access fails with that error and later accesses fail
     * as well, so a missing library or a failed step stops every use of these bindings.
     */
    init {
        // Direct mapping binds each external fun to the exported symbol with exactly the same
        // name, so a declaration can only be renamed together with the native symbol. JNA maps Int
        // to a 32-bit and Short to a 16-bit native integer, so the declared return types must
        // match the widths the library returns. The library name comes from findLibraryName for
        // the component name given here.
        Native.register(IntegrityCheckingUniffiLib::class.java, findLibraryName(componentName = "apertura_ffi"))
        // Runs only after register has returned, since calling an external fun before it is bound
        // throws UnsatisfiedLinkError. Passing this hands the helper the object whose externals
        // are now bound.
        uniffiCheckContractApiVersion(this)
        // Reached only if the contract version step returns normally, so the checksum step never
        // runs after a failed version step.
        uniffiCheckApiChecksums(this)
    }
    /**
     * The one Int-returning function here, giving a single version value for the binding layer as
     * a whole. It is kept apart from the Short checksums below, which are tied to individual API
     * items.
     */
    external fun ffi_apertura_ffi_uniffi_contract_version(
        ): Int
    /**
     * The only entry whose name has the func_ prefix rather than constructor_ or method_. Like
     * every declaration in this object it takes no arguments, so the native side needs no input to
     * produce its value.
     */
    external fun uniffi_apertura_ffi_checksum_func_recalc_sheet(
        ): Short
    /**
     * The only constructor_ entry. The method_ entries that follow mostly carry the same
     * aperturasession part of the name.
     */
    external fun uniffi_apertura_ffi_checksum_constructor_aperturasession_new(
        ): Short
    /**
     * Method entries with the aperturasession part run from here through write_open_doc_markdown,
     * in alphabetical order of method name. The order has no effect on binding, which goes by
     * name, but keeping it makes a missing entry easy to spot.
     */
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_apply_open_doc_editor_command(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_apply_open_doc_join_backward(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_apply_open_doc_join_list_item(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_apply_open_doc_multi_block_replace(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_apply_open_doc_split_block(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_apply_open_doc_split_list_item(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_apply_open_doc_text_input(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_apply_open_doc_text_input_at_path(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_change_node_type_in_space(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_close_channel(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_close_doc(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_close_space(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_connect(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_connect_anonymous(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_connect_with_crypto(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_create_child_in_space(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_create_device_session(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_create_space(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_create_top_level_in_space(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_crypto_identity_mnemonic(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_crypto_identity_public_key(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_current_chat_messages(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_current_doc(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_current_doc_peers(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_current_doc_sync(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_current_doc_unsynced_count(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_current_open_doc_code_text(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_current_open_doc_editor_json(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_current_session(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_current_space_peers(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_current_space_sync(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_current_space_trash(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_current_space_tree(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_current_space_unsynced_count(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_current_spaces(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_currently_open_channel_id(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_currently_open_doc_id(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_currently_open_space_id(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_delete_chat_message(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_delete_node_in_space(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_doc_preview(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_download_upload(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_drain_replay_queue(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_duplicate_node_in_space(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_edit_chat_message(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_editor_insert_link(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_editor_plain_text(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_editor_round_trip(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_editor_set_heading(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_editor_toggle_inline(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_empty_space_trash(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_enter_offline_crypto(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_export_open_doc_html(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_export_open_doc_markdown(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_export_open_doc_plain_text(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_fetch_inbox(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_find_or_create_dm_channel(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_forget_crypto_identity(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_generate_mnemonic(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_graph_reference_edges(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_list_device_sessions(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_load_cached_spaces(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_local_pubkey(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_login_with_device_session(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_logout(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_mark_inbox_read(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_move_node_in_space(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_notify_doc_mention(
        ): Short
    /**
     * Six observe_ entries follow in a row. The callback interfaces whose checksums close the list
     * carry matching names, such as chatobserver beside observe_chat and spacesobserver beside
     * observe_spaces.
     */
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_observe_chat(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_observe_connection(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_observe_embed_previews(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_observe_open_doc(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_observe_open_space(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_observe_spaces(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_open_channel(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_open_doc(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_open_local_doc(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_open_local_space(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_open_space(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_ping(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_probe_server(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_publish_doc_awareness(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_publish_doc_awareness_custom(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_publish_space_awareness(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_purge_trash_entry_in_space(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_refresh_spaces(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_rename_node_in_space(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_restore_crypto_identity(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_restore_node_in_space(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_resume(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_resync_open_space(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_retry_resume(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_revoke_device_session(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_search_docs(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_select_space(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_selected_space_id(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_send_chat_message(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_set_cache_dir(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_set_doc_header_text(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_set_keystore_dir(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_set_node_checked_in_space(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_set_node_meta_in_space(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_set_node_meta_many_in_space(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_set_open_doc_code_text(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_stop_doc_previews(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_typing_in_channel(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_update_display_name(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_upload_file(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_watch_doc_preview(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_aperturasession_write_open_doc_markdown(
        ): Short
    /**
     * From here to the end, the part after method_ names a callback interface and then one of its
     * callbacks, for example chatobserver and on_chat_typing, instead of an aperturasession
     * method.
     */
    external fun uniffi_apertura_ffi_checksum_method_chatobserver_on_chat_messages_changed(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_chatobserver_on_chat_typing(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_connectionobserver_on_connection_changed(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_embedpreviewobserver_on_embed_preview_changed(
        ): Short
    /**
     * Four entries whose names match, in snake case, the four methods of OpenDocObserver in this
     * package: onDocContentChanged, onDocPayloadChanged, onDocPeersChanged and onDocSyncChanged.
     */
    external fun uniffi_apertura_ffi_checksum_method_opendocobserver_on_doc_content_changed(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_opendocobserver_on_doc_payload_changed(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_opendocobserver_on_doc_peers_changed(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_opendocobserver_on_doc_sync_changed(
        ): Short
    /**
     * Three entries matching the three methods of OpenSpaceObserver in this package, in the same
     * order that interface declares them: onSpacePeersChanged, onSyncStateChanged, onTreeChanged.
     */
    external fun uniffi_apertura_ffi_checksum_method_openspaceobserver_on_space_peers_changed(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_openspaceobserver_on_sync_state_changed(
        ): Short
    external fun uniffi_apertura_ffi_checksum_method_openspaceobserver_on_tree_changed(
        ): Short
    /**
     * Last entry, for the single spacesobserver callback. Any further checksum function declared
     * here must use the exact exported symbol name and the Short return type for register to bind
     * it.
     */
    external fun uniffi_apertura_ffi_checksum_method_spacesobserver_on_spaces_changed(
        ): Short
    
}
