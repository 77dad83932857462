/*
 * Receiver interface whose one method takes a ConnectionDto state.
 */
package uniffi.apertura_ffi

public interface ConnectionObserver {
    
    fun `onConnectionChanged`(`state`: ConnectionDto)
    
    companion object
}
