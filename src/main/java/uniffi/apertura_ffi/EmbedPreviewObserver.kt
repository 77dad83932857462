/*
 * Receiver interface whose one method takes a document id and its DocPreviewDto.
 */
package uniffi.apertura_ffi

public interface EmbedPreviewObserver {
    
    fun `onEmbedPreviewChanged`(`docId`: kotlin.String, `preview`: DocPreviewDto)
    
    companion object
}
