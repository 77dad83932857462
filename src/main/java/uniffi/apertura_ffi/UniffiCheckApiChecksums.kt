/*
 * Calls every checksum function of the given library in a fixed sequence and compares each Short
 * result with a constant held here. The first difference throws RuntimeException, and the checks
 * after it never run. Judging by the checksum function names, the 124 checks cover one free
 * function, one constructor, 110 session methods and 12 methods of six observer interfaces.
 * Nothing is returned or stored, so passing every check has no effect beyond the calls. The
 * library returns a signed Short, so each constant above 32767 is compared through toShort as a
 * negative value with the same 16 bits.
 */
package uniffi.apertura_ffi

// Each checksum function of the library must return the value these bindings expect
// (here: the 32-bit FNV-1a hash of the function's name, its two halves XORed into 16 bits).
internal fun uniffiCheckApiChecksums(lib: IntegrityCheckingUniffiLib) {
    // The free-function check comes first; 9073 fits in a Short unchanged, and a mismatch here
    // stops every later check.
    if (lib.uniffi_apertura_ffi_checksum_func_recalc_sheet() != 9073.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // The constructor's check; 26079 is below 32768, so toShort keeps it as is.
    if (lib.uniffi_apertura_ffi_checksum_constructor_aperturasession_new() != 26079.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 59475 is above Short.MAX_VALUE, so toShort gives 59475 - 65536 = -6061.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_apply_open_doc_editor_command() != 59475.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 20351 is within Short range and is compared as written.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_apply_open_doc_join_backward() != 20351.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 8545 fits in a Short unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_apply_open_doc_join_list_item() != 8545.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 60487 wraps to -5049 as a Short (60487 - 65536).
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_apply_open_doc_multi_block_replace() != 60487.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 28094 stays positive because it is below 32768.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_apply_open_doc_split_block() != 28094.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 1104 fits in a Short unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_apply_open_doc_split_list_item() != 1104.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 48699 becomes -16837 after toShort.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_apply_open_doc_text_input() != 48699.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 57741 becomes -7795 after toShort.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_apply_open_doc_text_input_at_path() != 57741.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 2442 is compared unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_change_node_type_in_space() != 2442.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 23630 is compared unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_close_channel() != 23630.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 30108 is below 32768, so its Short is also 30108.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_close_doc() != 30108.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 57518 wraps to -8018 (57518 - 65536).
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_close_space() != 57518.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 23116 fits in a Short unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_connect() != 23116.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 46884 becomes -18652 as a Short.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_connect_anonymous() != 46884.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 58677 becomes -6859 as a Short.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_connect_with_crypto() != 58677.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 46848 becomes -18688 as a Short.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_create_child_in_space() != 46848.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 545 is compared unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_create_device_session() != 545.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 46967 wraps to -18569.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_create_space() != 46967.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 47035 wraps to -18501.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_create_top_level_in_space() != 47035.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 57400 wraps to -8136.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_crypto_identity_mnemonic() != 57400.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 30598 stays positive as a Short.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_crypto_identity_public_key() != 30598.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 64122 wraps to -1414 (64122 - 65536).
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_current_chat_messages() != 64122.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 36610 wraps to -28926.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_current_doc() != 36610.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 22019 fits in a Short unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_current_doc_peers() != 22019.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 11733 fits in a Short unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_current_doc_sync() != 11733.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 56284 becomes -9252 after toShort.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_current_doc_unsynced_count() != 56284.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 39437 becomes -26099 after toShort.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_current_open_doc_code_text() != 39437.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 9707 is compared unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_current_open_doc_editor_json() != 9707.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 49030 becomes -16506 as a Short.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_current_session() != 49030.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 53360 becomes -12176 as a Short.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_current_space_peers() != 53360.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 36308 becomes -29228 as a Short.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_current_space_sync() != 36308.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 26500 stays positive, being under 32768.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_current_space_trash() != 26500.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 30154 stays positive, being under 32768.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_current_space_tree() != 30154.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 1808 is compared unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_current_space_unsynced_count() != 1808.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 16936 is compared unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_current_spaces() != 16936.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 21365 is compared unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_currently_open_channel_id() != 21365.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 39587 wraps to -25949 (39587 - 65536).
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_currently_open_doc_id() != 39587.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 19377 fits in a Short unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_currently_open_space_id() != 19377.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 23562 fits in a Short unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_delete_chat_message() != 23562.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 35707 wraps to -29829.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_delete_node_in_space() != 35707.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 36822 wraps to -28714.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_doc_preview() != 36822.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 7250 is compared unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_download_upload() != 7250.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 13068 is compared unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_drain_replay_queue() != 13068.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 20626 is compared unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_duplicate_node_in_space() != 20626.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 13360 is compared unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_edit_chat_message() != 13360.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 12849 is compared unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_editor_insert_link() != 12849.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 30865 stays positive as a Short.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_editor_plain_text() != 30865.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 5759 is compared unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_editor_round_trip() != 5759.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 6485 is compared unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_editor_set_heading() != 6485.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 32827 is just past 32767, so toShort gives -32709.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_editor_toggle_inline() != 32827.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 1180 is compared unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_empty_space_trash() != 1180.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 19934 fits in a Short unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_enter_offline_crypto() != 19934.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 27228 fits in a Short unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_export_open_doc_html() != 27228.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 18921 fits in a Short unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_export_open_doc_markdown() != 18921.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 51735 becomes -13801 after toShort.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_export_open_doc_plain_text() != 51735.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 50413 becomes -15123 after toShort.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_fetch_inbox() != 50413.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 38708 becomes -26828 after toShort.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_find_or_create_dm_channel() != 38708.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 21582 is compared unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_forget_crypto_identity() != 21582.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 62996 wraps to -2540 (62996 - 65536).
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_generate_mnemonic() != 62996.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 46748 wraps to -18788.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_graph_reference_edges() != 46748.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 8343 is compared unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_list_device_sessions() != 8343.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 14514 is compared unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_load_cached_spaces() != 14514.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 6156 is compared unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_local_pubkey() != 6156.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 8288 is compared unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_login_with_device_session() != 8288.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 61912 becomes -3624 as a Short.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_logout() != 61912.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 3185 is compared unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_mark_inbox_read() != 3185.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 22735 fits in a Short unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_move_node_in_space() != 22735.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 23922 fits in a Short unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_notify_doc_mention() != 23922.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 37439 wraps to -28097.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_observe_chat() != 37439.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 48195 wraps to -17341.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_observe_connection() != 48195.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 60004 wraps to -5532.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_observe_embed_previews() != 60004.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 18253 is compared unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_observe_open_doc() != 18253.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 49032 becomes -16504 as a Short.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_observe_open_space() != 49032.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 17536 is compared unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_observe_spaces() != 17536.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 34987 becomes -30549 as a Short.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_open_channel() != 34987.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 32531 is just under 32768, so it stays positive.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_open_doc() != 32531.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 37826 wraps to -27710 (37826 - 65536).
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_open_local_doc() != 37826.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 63670 wraps to -1866.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_open_local_space() != 63670.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 26872 fits in a Short unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_open_space() != 26872.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 25604 fits in a Short unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_ping() != 25604.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 55235 becomes -10301 after toShort.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_probe_server() != 55235.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 28070 is compared unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_publish_doc_awareness() != 28070.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 55470 becomes -10066 after toShort.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_publish_doc_awareness_custom() != 55470.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 55138 becomes -10398 after toShort.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_publish_space_awareness() != 55138.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 31486 stays positive as a Short.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_purge_trash_entry_in_space() != 31486.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 58518 wraps to -7018.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_refresh_spaces() != 58518.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 17756 is compared unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_rename_node_in_space() != 17756.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 60568 wraps to -4968.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_restore_crypto_identity() != 60568.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 57082 wraps to -8454.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_restore_node_in_space() != 57082.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 13806 is compared unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_resume() != 13806.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 32715 is under 32768, so toShort keeps it positive.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_resync_open_space() != 32715.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 53819 becomes -11717 as a Short.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_retry_resume() != 53819.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 48185 becomes -17351 as a Short.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_revoke_device_session() != 48185.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 35520 becomes -30016 as a Short.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_search_docs() != 35520.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 21653 fits in a Short unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_select_space() != 21653.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 32969 is just over 32767, so it wraps to -32567.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_selected_space_id() != 32969.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 53826 wraps to -11710.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_send_chat_message() != 53826.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 6815 is compared unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_set_cache_dir() != 6815.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 3129 is compared unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_set_doc_header_text() != 3129.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 28160 fits in a Short unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_set_keystore_dir() != 28160.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 9172 is compared unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_set_node_checked_in_space() != 9172.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 15757 is compared unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_set_node_meta_in_space() != 15757.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 40309 becomes -25227 after toShort.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_set_node_meta_many_in_space() != 40309.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 41846 becomes -23690 after toShort.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_set_open_doc_code_text() != 41846.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 43520 becomes -22016 after toShort.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_stop_doc_previews() != 43520.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 40163 becomes -25373 after toShort.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_typing_in_channel() != 40163.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 16242 is compared unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_update_display_name() != 16242.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 13517 is compared unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_upload_file() != 13517.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 15928 is compared unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_watch_doc_preview() != 15928.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 13742 closes the session checks and fits in a Short unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_aperturasession_write_open_doc_markdown() != 13742.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // The observer-interface checks start here; 44523 wraps to -21013 (44523 - 65536).
    if (lib.uniffi_apertura_ffi_checksum_method_chatobserver_on_chat_messages_changed() != 44523.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 34257 becomes -31279 as a Short.
    if (lib.uniffi_apertura_ffi_checksum_method_chatobserver_on_chat_typing() != 34257.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 62487 becomes -3049 as a Short.
    if (lib.uniffi_apertura_ffi_checksum_method_connectionobserver_on_connection_changed() != 62487.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 52095 becomes -13441 as a Short.
    if (lib.uniffi_apertura_ffi_checksum_method_embedpreviewobserver_on_embed_preview_changed() != 52095.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 30884 stays positive, being under 32768.
    if (lib.uniffi_apertura_ffi_checksum_method_opendocobserver_on_doc_content_changed() != 30884.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 27921 fits in a Short unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_opendocobserver_on_doc_payload_changed() != 27921.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 26936 fits in a Short unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_opendocobserver_on_doc_peers_changed() != 26936.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 52133 wraps to -13403.
    if (lib.uniffi_apertura_ffi_checksum_method_opendocobserver_on_doc_sync_changed() != 52133.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 19670 is compared unchanged.
    if (lib.uniffi_apertura_ffi_checksum_method_openspaceobserver_on_space_peers_changed() != 19670.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 45545 wraps to -19991.
    if (lib.uniffi_apertura_ffi_checksum_method_openspaceobserver_on_sync_state_changed() != 45545.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 33483 wraps to -32053.
    if (lib.uniffi_apertura_ffi_checksum_method_openspaceobserver_on_tree_changed() != 33483.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // This is the final check: 57809 wraps to -7727, and if it matches, the function returns
    // normally.
    if (lib.uniffi_apertura_ffi_checksum_method_spacesobserver_on_spaces_changed() != 57809.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
}
