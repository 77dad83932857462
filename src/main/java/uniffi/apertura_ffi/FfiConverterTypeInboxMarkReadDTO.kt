/*
 * Converts the four InboxMarkReadDto variants as a 4-byte Int tag followed by that variant's
 * payload. Tag 1 is All with nothing after it, 2 is One with an id, 3 is Many with a list of ids,
 * and 4 is Source with a sourceId. The tag numbers in read and write must agree.
 */
package uniffi.apertura_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeInboxMarkReadDTO : FfiConverterRustBuffer<InboxMarkReadDto> {
    override fun read(buf: ByteBuffer): InboxMarkReadDto {
        // The tag is read first and decides which payload follows. Any tag outside 1 to 4 throws a
        // RuntimeException instead of returning a value.
        return when(buf.getInt()) {
            1 -> InboxMarkReadDto.All
            2 -> InboxMarkReadDto.One(
                id = FfiConverterString.read(buf),
                )
            3 -> InboxMarkReadDto.Many(
                ids = FfiConverterSequenceString.read(buf),
                )
            4 -> InboxMarkReadDto.Source(
                sourceId = FfiConverterString.read(buf),
                )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * Every variant costs 4 bytes for the Int tag, so All is exactly 4 and the others add their
     * payload. For example, One is 4 plus the size of its id string.
     */
    override fun allocationSize(value: InboxMarkReadDto) = when(value) {
        is InboxMarkReadDto.All -> 4UL
        is InboxMarkReadDto.One -> (
            4UL
            + FfiConverterString.allocationSize(value.id)        )
        is InboxMarkReadDto.Many -> (
            4UL
            + FfiConverterSequenceString.allocationSize(value.ids)        )
        is InboxMarkReadDto.Source -> (
            4UL
            + FfiConverterString.allocationSize(value.sourceId)        )
    }

    override fun write(value: InboxMarkReadDto, buf: ByteBuffer) {
        when(value) {
            is InboxMarkReadDto.All -> {
                buf.putInt(1)
                Unit
            }
            is InboxMarkReadDto.One -> {
                buf.putInt(2)
                FfiConverterString.write(value.id, buf)
                Unit
            }
            is InboxMarkReadDto.Many -> {
                buf.putInt(3)
                FfiConverterSequenceString.write(value.ids, buf)
                Unit
            }
            is InboxMarkReadDto.Source -> {
                buf.putInt(4)
                FfiConverterString.write(value.sourceId, buf)
                Unit
            }
        }
    }
}
