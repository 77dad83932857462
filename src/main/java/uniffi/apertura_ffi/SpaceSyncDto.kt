/*
 * Sync state is a sealed hierarchy, so `when` branches can cover every case without an else.
 */
package uniffi.apertura_ffi

/**
 * Sync connection state of a space.
 */
sealed class SpaceSyncDto {
    object Idle : SpaceSyncDto()
    
    object Connecting : SpaceSyncDto()
    
    object Synced : SpaceSyncDto()
    
    /**
     * The only variant carrying data; its equality and copy follow the message.
     */
    data class Error(
        val `message`: kotlin.String) : SpaceSyncDto() {
        companion object
    }
    
    companion object
}
