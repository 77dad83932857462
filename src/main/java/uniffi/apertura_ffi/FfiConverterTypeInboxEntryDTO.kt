/*
 * Converts InboxEntryDto to and from a flat byte buffer by handing each field to its own converter
 * in a fixed order: id, kind and channelDocId, then the four optional fields messageId, senderId,
 * senderName and preview, then ts and read. The buffer carries no field names, and read takes
 * values by position. So read, allocationSize and write must list the fields in exactly the same
 * sequence.
 */
package uniffi.apertura_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeInboxEntryDTO: FfiConverterRustBuffer<InboxEntryDto> {
    override fun read(buf: ByteBuffer): InboxEntryDto {
        return InboxEntryDto(
            id = FfiConverterString.read(buf),
            kind = FfiConverterString.read(buf),
            channelDocId = FfiConverterString.read(buf),
            messageId = FfiConverterOptionalString.read(buf),
            senderId = FfiConverterOptionalString.read(buf),
            senderName = FfiConverterOptionalString.read(buf),
            preview = FfiConverterOptionalString.read(buf),
            ts = FfiConverterLong.read(buf),
            read = FfiConverterBoolean.read(buf),
        )
    }

    /**
     * Adds up the size of each field so that a buffer of the right length can be prepared before
     * write fills it. A field added here without a matching change in write would make the size
     * and the written bytes disagree.
     */
    override fun allocationSize(value: InboxEntryDto) = (
            FfiConverterString.allocationSize(value.id) +
            FfiConverterString.allocationSize(value.kind) +
            FfiConverterString.allocationSize(value.channelDocId) +
            FfiConverterOptionalString.allocationSize(value.messageId) +
            FfiConverterOptionalString.allocationSize(value.senderId) +
            FfiConverterOptionalString.allocationSize(value.senderName) +
            FfiConverterOptionalString.allocationSize(value.preview) +
            FfiConverterLong.allocationSize(value.ts) +
            FfiConverterBoolean.allocationSize(value.read)
    )

    override fun write(value: InboxEntryDto, buf: ByteBuffer) {
        FfiConverterString.write(value.id, buf)
        FfiConverterString.write(value.kind, buf)
        FfiConverterString.write(value.channelDocId, buf)
        FfiConverterOptionalString.write(value.messageId, buf)
        FfiConverterOptionalString.write(value.senderId, buf)
        FfiConverterOptionalString.write(value.senderName, buf)
        FfiConverterOptionalString.write(value.preview, buf)
        FfiConverterLong.write(value.ts, buf)
        FfiConverterBoolean.write(value.read, buf)
    }
}
