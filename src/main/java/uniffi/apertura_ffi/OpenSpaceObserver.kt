package uniffi.apertura_ffi

/**
 * Listener for the state of the open space: its tree, sync progress and peers.
 */
public interface OpenSpaceObserver {
    
    /**
     * The live peer roster in the open space.
     */
    fun onSpacePeersChanged(`peers`: List<PeerDto>)
    
    /**
     * The open space's sync progress.
     */
    fun onSyncStateChanged(`state`: SpaceSyncDto)
    
    /**
     * The open space's tree changed.
     */
    fun onTreeChanged(`nodes`: List<TreeNode>)
    
    /**
     * Empty companion gives extension functions a receiver. Unlike its doc counterpart,
     * onSyncStateChanged here never receives null.
     */
    companion object
}
