/*
 * Pairs an inbox document id with its mutable list of entries.
 */
package uniffi.apertura_ffi

data class InboxFetchDto (
    var `inboxDocId`: kotlin.String, 
    var `entries`: List<InboxEntryDto>
) {
    companion object
}
