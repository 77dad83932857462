/*
 * JNA struct that pairs a handle with an optional dropped callback, laid out in native memory in
 * FieldOrder order. UniffiByValue is the subclass to use when the struct must be passed by value.
 */
package uniffi.apertura_ffi

import com.sun.jna.Structure

@Structure.FieldOrder("handle", "free")
open class UniffiForeignFutureDroppedCallbackStruct(
    `handle`: Long = 0.toLong(),
    @JvmField internal var `free`: UniffiForeignFutureDroppedCallback? = null,
) : Structure() {
    @JvmField internal var `handle`: Long = `handle`
    
    /**
     * Overwrites both fields with those of another instance.
     */
    internal fun uniffiSetValue(other: UniffiForeignFutureDroppedCallbackStruct) {
        `handle` = other.`handle`
        `free` = other.`free`
    }
    
    
    class UniffiByValue(
        `handle`: Long = 0.toLong(),
        `free`: UniffiForeignFutureDroppedCallback? = null,
    ): UniffiForeignFutureDroppedCallbackStruct(`handle`,`free`,), Structure.ByValue
}
