/*
 * Serializes lists of EmbedBlockDto for a byte buffer as a 4-byte count plus the blocks in order,
 * each handled by FfiConverterTypeEmbedBlockDTO.
 */
package uniffi.apertura_ffi

object FfiConverterSequenceTypeEmbedBlockDTO: FfiConverterRustBuffer<List<EmbedBlockDto>> {
    override fun read(buf: java.nio.ByteBuffer): List<EmbedBlockDto> {
        val len = buf.getInt()
        return List<EmbedBlockDto>(len) {
            FfiConverterTypeEmbedBlockDTO.read(buf)
        }
    }

    override fun allocationSize(value: List<EmbedBlockDto>): ULong {
        // The count always takes 4 bytes, so an empty list needs exactly 4.
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeEmbedBlockDTO.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<EmbedBlockDto>, buf: java.nio.ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeEmbedBlockDTO.write(it, buf)
        }

    }
}
