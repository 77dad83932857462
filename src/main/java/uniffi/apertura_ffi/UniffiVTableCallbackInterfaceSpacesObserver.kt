/*
 * Mirrors a native struct of three function entries: free, clone, and the spaces-change
 * notification. Entries default to null and can be copied from another table with uniffiSetValue.
 */
package uniffi.apertura_ffi

import com.sun.jna.Structure

@Structure.FieldOrder("uniffiFree", "uniffiClone", "onSpacesChanged")
internal open class UniffiVTableCallbackInterfaceSpacesObserver(
    @JvmField var uniffiFree: UniffiCallbackInterfaceFree? = null,
    @JvmField var uniffiClone: UniffiCallbackInterfaceClone? = null,
    @JvmField var onSpacesChanged: UniffiCallbackInterfaceSpacesObserverMethod0? = null,
) : Structure() {
    /**
     * Copies references only, and a field left out here would keep its old value.
     */
    internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceSpacesObserver) {
        uniffiFree = other.uniffiFree
        uniffiClone = other.uniffiClone
        onSpacesChanged = other.onSpacesChanged
    }

    /**
     * The ByValue marker makes JNA pass the struct by value.
     */
    class UniffiByValue(
        uniffiFree: UniffiCallbackInterfaceFree? = null,
        uniffiClone: UniffiCallbackInterfaceClone? = null,
        onSpacesChanged: UniffiCallbackInterfaceSpacesObserverMethod0? = null,
    ) : UniffiVTableCallbackInterfaceSpacesObserver(uniffiFree, uniffiClone, onSpacesChanged),
        Structure.ByValue
}
