/*
 * Writes a nullable SelectionDto as a tag byte, 0 for null and 1 for present, then the value in
 * FfiConverterTypeSelectionDTO's format; read consumes the same layout.
 */
package uniffi.apertura_ffi

import java.nio.ByteBuffer

public object FfiConverterOptionalTypeSelectionDTO: FfiConverterRustBuffer<SelectionDto?> {
    override fun read(buf: ByteBuffer): SelectionDto? {
        // Only tag 0 gives null; the inner read runs for every other tag byte.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeSelectionDTO.read(buf)
    }

    override fun allocationSize(value: SelectionDto?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeSelectionDTO.allocationSize(value)
        }
    }

    override fun write(value: SelectionDto?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeSelectionDTO.write(value, buf)
        }
    }
}
