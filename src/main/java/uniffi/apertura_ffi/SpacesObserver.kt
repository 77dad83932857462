package uniffi.apertura_ffi

/**
 * Receives the full space list together with the selected space id.
 */
interface SpacesObserver {
    
    /**
     * Either argument may be null independently, so neither can be assumed present.
     */
    fun `onSpacesChanged`(`spaces`: kotlin.collections.List<SpaceMeta>?, `selectedId`: kotlin.String?)
    
    companion object
}
