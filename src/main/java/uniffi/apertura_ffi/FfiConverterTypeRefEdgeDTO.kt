/*
 * Converts RefEdgeDto as two strings, source then target, and read takes them back in that order.
 * Reversing the order on only one side would swap the edge's direction without any error.
 */
package uniffi.apertura_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeRefEdgeDTO: FfiConverterRustBuffer<RefEdgeDto> {
    override fun read(buf: ByteBuffer): RefEdgeDto {
        return RefEdgeDto(
            source = FfiConverterString.read(buf),
            target = FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: RefEdgeDto) = (
            FfiConverterString.allocationSize(value.source) +
            FfiConverterString.allocationSize(value.target)
    )

    override fun write(value: RefEdgeDto, buf: ByteBuffer) {
        FfiConverterString.write(value.source, buf)
        FfiConverterString.write(value.target, buf)
    }
}
