/*
 * Mirrors a native struct of five function entries: free, clone, then notifications for sync
 * state, tree and space peers. Entries start null and can be copied in bulk from another table
 * with uniffiSetValue, and the ByValue subclass lets JNA pass the struct by value instead of by
 * pointer.
 */
package uniffi.apertura_ffi

import com.sun.jna.Structure

/**
 * This order is the native memory layout and must match it entry for entry.
 */
@Structure.FieldOrder("uniffiFree", "uniffiClone", "onSyncStateChanged", "onTreeChanged", "onSpacePeersChanged")
internal open class UniffiVTableCallbackInterfaceOpenSpaceObserver(
    @JvmField var uniffiFree: UniffiCallbackInterfaceFree? = null,
    @JvmField var uniffiClone: UniffiCallbackInterfaceClone? = null,
    @JvmField var onSyncStateChanged: UniffiCallbackInterfaceOpenSpaceObserverMethod0? = null,
    @JvmField var onTreeChanged: UniffiCallbackInterfaceOpenSpaceObserverMethod1? = null,
    @JvmField var onSpacePeersChanged: UniffiCallbackInterfaceOpenSpaceObserverMethod2? = null,
) : Structure() {
    /**
     * Assigns each of the five references in turn; native memory sees them once JNA writes the
     * structure.
     */
    internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceOpenSpaceObserver) {
        uniffiFree = other.uniffiFree
        uniffiClone = other.uniffiClone
        onSyncStateChanged = other.onSyncStateChanged
        onTreeChanged = other.onTreeChanged
        onSpacePeersChanged = other.onSpacePeersChanged
    }

    class UniffiByValue(
        uniffiFree: UniffiCallbackInterfaceFree? = null,
        uniffiClone: UniffiCallbackInterfaceClone? = null,
        onSyncStateChanged: UniffiCallbackInterfaceOpenSpaceObserverMethod0? = null,
        onTreeChanged: UniffiCallbackInterfaceOpenSpaceObserverMethod1? = null,
        onSpacePeersChanged: UniffiCallbackInterfaceOpenSpaceObserverMethod2? = null,
    ) : UniffiVTableCallbackInterfaceOpenSpaceObserver(uniffiFree, uniffiClone, onSyncStateChanged, onTreeChanged, onSpacePeersChanged),
        Structure.ByValue
}
