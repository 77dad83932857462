/*
 * Converts a List of SearchHitDto to and from a byte buffer. The layout is an Int count followed
 * by each element in order, and FfiConverterTypeSearchHitDTO handles every element.
 */
package uniffi.apertura_ffi

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeSearchHitDTO: FfiConverterRustBuffer<List<SearchHitDto>> {
    override fun read(buf: ByteBuffer): List<SearchHitDto> {
        val len = buf.getInt()
        return List<SearchHitDto>(len) {
            FfiConverterTypeSearchHitDTO.read(buf)
        }
    }

    override fun allocationSize(value: List<SearchHitDto>): ULong {
        val sizeForLength = 4UL
        // This sums each element's reserved size on top of the 4-byte count. For example, two hits
        // of 10 and 12 bytes give 4 + 22 = 26.
        val sizeForItems = value.map { FfiConverterTypeSearchHitDTO.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<SearchHitDto>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeSearchHitDTO.write(it, buf)
        }
    }
}
