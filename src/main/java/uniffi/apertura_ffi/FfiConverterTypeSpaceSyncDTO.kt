/*
 * Encodes the SpaceSyncDto variants as a 4-byte int tag: 1 for Idle, 2 for Connecting, 3 for
 * Synced and 4 for Error. Only Error carries a payload, its message string, which follows the tag.
 */
package uniffi.apertura_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeSpaceSyncDTO : FfiConverterRustBuffer<SpaceSyncDto>{
    /**
     * Any tag outside 1 to 4 means the bytes are out of step with write, so read throws a
     * RuntimeException instead of picking a variant.
     */
    override fun read(buf: ByteBuffer): SpaceSyncDto = when(buf.getInt()) {
        1 -> SpaceSyncDto.Idle
        2 -> SpaceSyncDto.Connecting
        3 -> SpaceSyncDto.Synced
        4 -> SpaceSyncDto.Error(
            FfiConverterString.read(buf),
            )
        else -> throw RuntimeException("invalid enum value, something is very wrong!!")
    }

    /**
     * The variants without data need only the 4 bytes that putInt writes. Error needs those 4 plus
     * the size of its message.
     */
    override fun allocationSize(value: SpaceSyncDto) = when(value) {
        is SpaceSyncDto.Idle -> (
                    4UL
                )
        is SpaceSyncDto.Connecting -> (
                    4UL
                )
        is SpaceSyncDto.Synced -> (
                    4UL
                )
        is SpaceSyncDto.Error -> (
                    4UL +
                    FfiConverterString.allocationSize(value.message)
                )
    }

    override fun write(value: SpaceSyncDto, buf: ByteBuffer) {
        when(value) {
            is SpaceSyncDto.Idle -> {
                buf.putInt(1)
                Unit
            }
            is SpaceSyncDto.Connecting -> {
                buf.putInt(2)
                Unit
            }
            is SpaceSyncDto.Synced -> {
                buf.putInt(3)
                Unit
            }
            is SpaceSyncDto.Error -> {
                // The tag goes first because read must see it before it knows whether a string
                // follows.
                buf.putInt(4)
                FfiConverterString.write(value.message, buf)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }
}
