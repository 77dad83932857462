/*
 * Reads and writes lists of InboxEntryDto in a byte buffer as a 4-byte count followed by each
 * entry, via FfiConverterTypeInboxEntryDTO.
 */
package uniffi.apertura_ffi

object FfiConverterSequenceTypeInboxEntryDTO: FfiConverterRustBuffer<List<InboxEntryDto>> {
    override fun read(buf: java.nio.ByteBuffer): List<InboxEntryDto> {
        val len = buf.getInt()
        return List<InboxEntryDto>(len) {
            FfiConverterTypeInboxEntryDTO.read(buf)
        }
    }

    override fun allocationSize(value: List<InboxEntryDto>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeInboxEntryDTO.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<InboxEntryDto>, buf: java.nio.ByteBuffer) {
        // Writes must follow the same order as read: the count first, then the entries in list
        // order.
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeInboxEntryDTO.write(it, buf)
        }

    }
}
