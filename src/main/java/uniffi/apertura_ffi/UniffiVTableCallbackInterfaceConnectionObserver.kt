/*
 * Mirrors a native struct of three function entries: free, clone, and the connection-change
 * notification. Entries default to null and can be copied in bulk from another instance with
 * uniffiSetValue.
 */
package uniffi.apertura_ffi

import com.sun.jna.Structure

/**
 * JNA lays out fields in this order, so it must match the native struct.
 */
@Structure.FieldOrder("uniffiFree", "uniffiClone", "onConnectionChanged")
internal open class UniffiVTableCallbackInterfaceConnectionObserver(
    @JvmField var uniffiFree: UniffiCallbackInterfaceFree? = null,
    @JvmField var uniffiClone: UniffiCallbackInterfaceClone? = null,
    @JvmField var onConnectionChanged: UniffiCallbackInterfaceConnectionObserverMethod0? = null,
) : Structure() {
    /**
     * Copies references only; native memory sees them once JNA writes the structure.
     */
    internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceConnectionObserver) {
        uniffiFree = other.uniffiFree
        uniffiClone = other.uniffiClone
        onConnectionChanged = other.onConnectionChanged
    }

    class UniffiByValue(
        uniffiFree: UniffiCallbackInterfaceFree? = null,
        uniffiClone: UniffiCallbackInterfaceClone? = null,
        onConnectionChanged: UniffiCallbackInterfaceConnectionObserverMethod0? = null,
    ) : UniffiVTableCallbackInterfaceConnectionObserver(uniffiFree, uniffiClone, onConnectionChanged),
        Structure.ByValue
}
