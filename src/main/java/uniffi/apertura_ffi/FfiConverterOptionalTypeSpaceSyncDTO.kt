/*
 * Writes a nullable SpaceSyncDto as a tag byte, 0 for null and 1 for present, then the value in
 * FfiConverterTypeSpaceSyncDTO's format; read consumes the same layout.
 */
package uniffi.apertura_ffi

import java.nio.ByteBuffer

public object FfiConverterOptionalTypeSpaceSyncDTO: FfiConverterRustBuffer<SpaceSyncDto?> {
    override fun read(buf: ByteBuffer): SpaceSyncDto? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeSpaceSyncDTO.read(buf)
    }

    override fun allocationSize(value: SpaceSyncDto?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // A present value needs its tag byte on top of the inner converter's size, as write
            // shows.
            return 1UL + FfiConverterTypeSpaceSyncDTO.allocationSize(value)
        }
    }

    override fun write(value: SpaceSyncDto?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeSpaceSyncDTO.write(value, buf)
        }
    }
}
