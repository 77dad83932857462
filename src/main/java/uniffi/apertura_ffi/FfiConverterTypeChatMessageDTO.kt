/*
 * Turns a ChatMessageDto into buffer bytes field by field and reads it back in the same fixed
 * order. The stream carries no field names or tags, so read, allocationSize and write must list
 * all eleven fields in the same sequence. Optional, sequence, Long and Boolean fields go through
 * their own converters.
 */
package uniffi.apertura_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeChatMessageDTO: FfiConverterRustBuffer<ChatMessageDto> {
    override fun read(buf: ByteBuffer): ChatMessageDto {
        // Named arguments are evaluated top to bottom, so each read consumes the next field from
        // buf. Moving a line would hand the bytes of one field to another.
        return ChatMessageDto(
            recordKind = FfiConverterString.read(buf),
            id = FfiConverterString.read(buf),
            targetId = FfiConverterOptionalString.read(buf),
            senderId = FfiConverterString.read(buf),
            channelDocId = FfiConverterString.read(buf),
            periodId = FfiConverterString.read(buf),
            ts = FfiConverterLong.read(buf),
            content = FfiConverterString.read(buf),
            mentions = FfiConverterSequenceString.read(buf),
            replyTo = FfiConverterOptionalString.read(buf),
            isLocal = FfiConverterBoolean.read(buf),
        )
    }

    /**
     * Totals the bytes that write will emit, using the same converters per field, so a buffer
     * sized from this result fits the message.
     */
    override fun allocationSize(value: ChatMessageDto): ULong = (
            FfiConverterString.allocationSize(value.recordKind)
            + FfiConverterString.allocationSize(value.id)
            + FfiConverterOptionalString.allocationSize(value.targetId)
            + FfiConverterString.allocationSize(value.senderId)
            + FfiConverterString.allocationSize(value.channelDocId)
            + FfiConverterString.allocationSize(value.periodId)
            + FfiConverterLong.allocationSize(value.ts)
            + FfiConverterString.allocationSize(value.content)
            + FfiConverterSequenceString.allocationSize(value.mentions)
            + FfiConverterOptionalString.allocationSize(value.replyTo)
            + FfiConverterBoolean.allocationSize(value.isLocal)
    )

    /**
     * Writes in exactly the order read expects. A field added here must also be added at the same
     * position in read and allocationSize.
     */
    override fun write(value: ChatMessageDto, buf: ByteBuffer) {
        FfiConverterString.write(value.recordKind, buf)
        FfiConverterString.write(value.id, buf)
        FfiConverterOptionalString.write(value.targetId, buf)
        FfiConverterString.write(value.senderId, buf)
        FfiConverterString.write(value.channelDocId, buf)
        FfiConverterString.write(value.periodId, buf)
        FfiConverterLong.write(value.ts, buf)
        FfiConverterString.write(value.content, buf)
        FfiConverterSequenceString.write(value.mentions, buf)
        FfiConverterOptionalString.write(value.replyTo, buf)
        FfiConverterBoolean.write(value.isLocal, buf)
    }
}
