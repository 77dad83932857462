/*
 * Converts a List of SpaceMeta to and from a byte buffer. The layout is an Int count followed by
 * each element in order, and FfiConverterTypeSpaceMeta handles every element.
 */
package uniffi.apertura_ffi

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeSpaceMeta: FfiConverterRustBuffer<List<SpaceMeta>> {
    override fun read(buf: ByteBuffer): List<SpaceMeta> {
        val len = buf.getInt()
        return List<SpaceMeta>(len) {
            FfiConverterTypeSpaceMeta.read(buf)
        }
    }

    override fun allocationSize(value: List<SpaceMeta>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeSpaceMeta.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<SpaceMeta>, buf: ByteBuffer) {
        // The count is written before the elements, because read needs it to know how many
        // elements follow.
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeSpaceMeta.write(it, buf)
        }
    }
}
