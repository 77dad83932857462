/*
 * Closed set of sync states: stateless Idle, Connecting and Synced objects, or Error with a
 * message.
 */
package uniffi.apertura_ffi

sealed class DocSyncDto {
    object Idle : DocSyncDto()
    
    object Connecting : DocSyncDto()
    
    object Synced : DocSyncDto()
    
    data class Error(
        val `message`: kotlin.String) : DocSyncDto() {
        companion object
    }
    
    companion object
}
