package uniffi.apertura_ffi

import com.sun.jna.Pointer
import com.sun.jna.Structure

// Bytes borrowed from the foreign side, as taken by ffi_apertura_ffi_rustbuffer_from_bytes.
@Structure.FieldOrder("len", "data")
internal open class ForeignBytes : Structure() {
    @JvmField var len: Int = 0
    @JvmField var data: Pointer? = null

    class ByValue : ForeignBytes(), Structure.ByValue
}
