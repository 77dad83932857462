/*
 * Serializes a SelectionDto as two unsigned ints, anchor then head, with read, allocationSize and
 * write all using that order.
 */
package uniffi.apertura_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeSelectionDTO: FfiConverterRustBuffer<SelectionDto> {
    override fun read(buf: ByteBuffer): SelectionDto {
        return SelectionDto(
            FfiConverterUInt.read(buf),
            FfiConverterUInt.read(buf),
        )
    }

    override fun allocationSize(value: SelectionDto) = (
            FfiConverterUInt.allocationSize(value.anchor) +
            FfiConverterUInt.allocationSize(value.head)
    )

    /**
     * Swapping these two calls would turn anchor 3, head 7 into anchor 7, head 3 on read.
     */
    override fun write(value: SelectionDto, buf: ByteBuffer) {
        FfiConverterUInt.write(value.anchor, buf)
        FfiConverterUInt.write(value.head, buf)
    }
}
