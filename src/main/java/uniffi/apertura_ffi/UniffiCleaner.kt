/*
 * Interface for tying a cleanup Runnable to an object, getting back a Cleanable that exposes
 * clean().
 */
package uniffi.apertura_ffi

interface UniffiCleaner {
    interface Cleanable {
        fun clean()
    }

    fun register(value: Any, cleanUpTask: Runnable): Cleanable

    companion object
}
