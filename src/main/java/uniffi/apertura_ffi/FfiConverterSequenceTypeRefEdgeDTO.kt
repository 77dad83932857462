/*
 * Converts a List of RefEdgeDto to and from a byte buffer. The layout is an Int element count
 * followed by each element in order, and FfiConverterTypeRefEdgeDTO handles every element.
 */
package uniffi.apertura_ffi

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeRefEdgeDTO: FfiConverterRustBuffer<List<RefEdgeDto>> {
    override fun read(buf: ByteBuffer): List<RefEdgeDto> {
        val len = buf.getInt()
        // Each element is read from where the previous one ended, so read must follow write's
        // order exactly.
        return List<RefEdgeDto>(len) {
            FfiConverterTypeRefEdgeDTO.read(buf)
        }
    }

    override fun allocationSize(value: List<RefEdgeDto>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeRefEdgeDTO.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<RefEdgeDto>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeRefEdgeDTO.write(it, buf)
        }
    }
}
