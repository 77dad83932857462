/*
 * Encodes and decodes lists of ChatMessageDto in a byte buffer: a 4-byte count, then each message
 * in list order via FfiConverterTypeChatMessageDTO.
 */
package uniffi.apertura_ffi

object FfiConverterSequenceTypeChatMessageDTO: FfiConverterRustBuffer<List<ChatMessageDto>> {
    override fun read(buf: java.nio.ByteBuffer): List<ChatMessageDto> {
        val len = buf.getInt()
        return List<ChatMessageDto>(len) {
            FfiConverterTypeChatMessageDTO.read(buf)
        }
    }

    override fun allocationSize(value: List<ChatMessageDto>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeChatMessageDTO.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ChatMessageDto>, buf: java.nio.ByteBuffer) {
        // The count must come before the items because read sizes the list from it before decoding
        // any element.
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeChatMessageDTO.write(it, buf)
        }

    }
}
