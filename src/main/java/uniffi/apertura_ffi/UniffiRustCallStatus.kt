package uniffi.apertura_ffi

import com.sun.jna.Structure

/**
 * JNA mirror of the native call status struct: a status code and an error buffer.
 */
@Structure.FieldOrder("code", "error_buf")
open class UniffiRustCallStatus : Structure() {
    /**
     * Field order and types must match the native struct layout.
     */
    @JvmField var code: Byte = 0
    @JvmField var error_buf: RustBuffer.ByValue = RustBuffer.ByValue()

    /**
     * Only codes 0, 1 and 2 are tested; any other code makes all three checks return false.
     */
    fun isSuccess(): Boolean = code == 0.toByte()
    fun isError(): Boolean = code == 1.toByte()
    fun isPanic(): Boolean = code == 2.toByte()

    companion object {
        fun create(code: Byte, errorBuf: RustBuffer.ByValue): UniffiRustCallStatus.ByValue =
            UniffiRustCallStatus.ByValue().also {
                it.code = code
                it.error_buf = errorBuf
            }
    }

    class ByValue : UniffiRustCallStatus(), Structure.ByValue
}
