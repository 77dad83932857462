/*
 * Mirrors a native struct of six function entries: free, clone, then four document notifications
 * for sync, content, payload and peers. All entries default to null, and a table is built through
 * the constructor or filled from another one via uniffiSetValue. The ByValue subclass is the
 * variant JNA passes by value.
 */
package uniffi.apertura_ffi

import com.sun.jna.Structure

/**
 * JNA lays out fields in exactly this order, so it must match the native struct; moving one name
 * shifts every later entry.
 */
@Structure.FieldOrder("uniffiFree", "uniffiClone", "onDocSyncChanged", "onDocContentChanged", "onDocPayloadChanged", "onDocPeersChanged")
internal open class UniffiVTableCallbackInterfaceOpenDocObserver(
    @JvmField var uniffiFree: UniffiCallbackInterfaceFree? = null,
    @JvmField var uniffiClone: UniffiCallbackInterfaceClone? = null,
    @JvmField var onDocSyncChanged: UniffiCallbackInterfaceOpenDocObserverMethod0? = null,
    @JvmField var onDocContentChanged: UniffiCallbackInterfaceOpenDocObserverMethod1? = null,
    @JvmField var onDocPayloadChanged: UniffiCallbackInterfaceOpenDocObserverMethod2? = null,
    @JvmField var onDocPeersChanged: UniffiCallbackInterfaceOpenDocObserverMethod3? = null,
) : Structure() {
    /**
     * Copies all six entry references; a field left out here would keep its old value.
     */
    internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceOpenDocObserver) {
        uniffiFree = other.uniffiFree
        uniffiClone = other.uniffiClone
        onDocSyncChanged = other.onDocSyncChanged
        onDocContentChanged = other.onDocContentChanged
        onDocPayloadChanged = other.onDocPayloadChanged
        onDocPeersChanged = other.onDocPeersChanged
    }

    class UniffiByValue(
        uniffiFree: UniffiCallbackInterfaceFree? = null,
        uniffiClone: UniffiCallbackInterfaceClone? = null,
        onDocSyncChanged: UniffiCallbackInterfaceOpenDocObserverMethod0? = null,
        onDocContentChanged: UniffiCallbackInterfaceOpenDocObserverMethod1? = null,
        onDocPayloadChanged: UniffiCallbackInterfaceOpenDocObserverMethod2? = null,
        onDocPeersChanged: UniffiCallbackInterfaceOpenDocObserverMethod3? = null,
    ) : UniffiVTableCallbackInterfaceOpenDocObserver(uniffiFree, uniffiClone, onDocSyncChanged, onDocContentChanged, onDocPayloadChanged, onDocPeersChanged),
        Structure.ByValue
}
