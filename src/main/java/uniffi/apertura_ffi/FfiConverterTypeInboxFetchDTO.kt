/*
 * Converts InboxFetchDto by writing inboxDocId and then the entries list, whose elements go
 * through the sequence converter for InboxEntryDto. read expects the same two parts in the same
 * order.
 */
package uniffi.apertura_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeInboxFetchDTO: FfiConverterRustBuffer<InboxFetchDto> {
    override fun read(buf: ByteBuffer): InboxFetchDto {
        return InboxFetchDto(
            inboxDocId = FfiConverterString.read(buf),
            entries = FfiConverterSequenceTypeInboxEntryDTO.read(buf),
        )
    }

    override fun allocationSize(value: InboxFetchDto) = (
            FfiConverterString.allocationSize(value.inboxDocId) +
            FfiConverterSequenceTypeInboxEntryDTO.allocationSize(value.entries)
    )

    override fun write(value: InboxFetchDto, buf: ByteBuffer) {
        FfiConverterString.write(value.inboxDocId, buf)
        FfiConverterSequenceTypeInboxEntryDTO.write(value.entries, buf)
    }
}
