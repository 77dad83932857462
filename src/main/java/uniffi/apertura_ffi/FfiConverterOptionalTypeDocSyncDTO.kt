/*
 * Writes a nullable DocSyncDto as a tag byte, 0 for null and 1 for present, followed by the value
 * in FfiConverterTypeDocSyncDTO's format; read reverses it.
 */
package uniffi.apertura_ffi

import java.nio.ByteBuffer

public object FfiConverterOptionalTypeDocSyncDTO: FfiConverterRustBuffer<DocSyncDto?> {
    override fun read(buf: ByteBuffer): DocSyncDto? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeDocSyncDTO.read(buf)
    }

    /**
     * The size is 1 for null, else 1 plus the inner size, matching write.
     */
    override fun allocationSize(value: DocSyncDto?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeDocSyncDTO.allocationSize(value)
        }
    }

    override fun write(value: DocSyncDto?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeDocSyncDTO.write(value, buf)
        }
    }
}
