package uniffi.apertura_ffi

/**
 * Observer for the open doc.
 */
public interface OpenDocObserver {
    
    /**
     * The argument is non-null here; onDocSyncChanged is the only callback in this interface that
     * can receive null.
     */
    fun onDocContentChanged(`content`: DocContentDto)
    
    /**
     * The doc body bytes changed.
     */
    fun onDocPayloadChanged(`payload`: DocPayloadDto)
    
    /**
     * The doc's live peer roster.
     */
    fun onDocPeersChanged(`peers`: List<PeerDto>)
    
    /**
     * The open doc's sync progress.
     */
    fun onDocSyncChanged(`state`: DocSyncDto?)
    
    /**
     * Empty companion gives extension functions a receiver on this interface.
     */
    companion object
}
