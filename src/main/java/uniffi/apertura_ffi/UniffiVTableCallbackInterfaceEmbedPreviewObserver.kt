/*
 * Mirrors a native struct of three function entries: free, clone, and the embed-preview
 * notification. Entries default to null, and a table can be filled from another one by
 * uniffiSetValue.
 */
package uniffi.apertura_ffi

import com.sun.jna.Structure

/**
 * Field order is the native layout; moving a name shifts later entries.
 */
@Structure.FieldOrder("uniffiFree", "uniffiClone", "onEmbedPreviewChanged")
internal open class UniffiVTableCallbackInterfaceEmbedPreviewObserver(
    @JvmField var uniffiFree: UniffiCallbackInterfaceFree? = null,
    @JvmField var uniffiClone: UniffiCallbackInterfaceClone? = null,
    @JvmField var onEmbedPreviewChanged: UniffiCallbackInterfaceEmbedPreviewObserverMethod0? = null,
) : Structure() {
    internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceEmbedPreviewObserver) {
        uniffiFree = other.uniffiFree
        uniffiClone = other.uniffiClone
        onEmbedPreviewChanged = other.onEmbedPreviewChanged
    }

    /**
     * The Structure.ByValue marker makes JNA pass this struct by value rather than as a pointer.
     */
    class UniffiByValue(
        uniffiFree: UniffiCallbackInterfaceFree? = null,
        uniffiClone: UniffiCallbackInterfaceClone? = null,
        onEmbedPreviewChanged: UniffiCallbackInterfaceEmbedPreviewObserverMethod0? = null,
    ) : UniffiVTableCallbackInterfaceEmbedPreviewObserver(uniffiFree, uniffiClone, onEmbedPreviewChanged),
        Structure.ByValue
}
