/*
 * Writes a nullable DocContentDto as a tag byte, 0 for null and 1 for present, followed by the
 * value in FfiConverterTypeDocContentDTO's format; read reverses the same layout.
 */
package uniffi.apertura_ffi

import java.nio.ByteBuffer

public object FfiConverterOptionalTypeDocContentDTO: FfiConverterRustBuffer<DocContentDto?> {
    override fun read(buf: ByteBuffer): DocContentDto? {
        // Any tag other than 0 counts as present, so the inner converter reads the bytes that
        // follow.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeDocContentDTO.read(buf)
    }

    override fun allocationSize(value: DocContentDto?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeDocContentDTO.allocationSize(value)
        }
    }

    override fun write(value: DocContentDto?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeDocContentDTO.write(value, buf)
        }
    }
}
