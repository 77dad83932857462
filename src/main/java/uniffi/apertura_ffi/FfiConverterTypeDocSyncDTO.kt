/*
 * Maps each DocSyncDto state to a leading 4-byte integer tag: 1 Idle, 2 Connecting, 3 Synced, 4
 * Error. Only Error is followed by a payload, which is its message string. read, allocationSize
 * and write must share this numbering.
 */
package uniffi.apertura_ffi

import java.nio.ByteBuffer

object FfiConverterTypeDocSyncDTO : FfiConverterRustBuffer<DocSyncDto> {
    override fun read(buf: ByteBuffer): DocSyncDto =
        when (buf.getInt()) {
            1 -> DocSyncDto.Idle
            2 -> DocSyncDto.Connecting
            3 -> DocSyncDto.Synced
            4 ->
                DocSyncDto.Error(
                    FfiConverterString.read(buf),
                )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }

    override fun allocationSize(value: DocSyncDto) =
        when (value) {
            is DocSyncDto.Idle -> 4UL
            is DocSyncDto.Connecting -> 4UL
            is DocSyncDto.Synced -> 4UL
            is DocSyncDto.Error -> {
                (
                    4UL +
                        FfiConverterString.allocationSize(value.message)
                )
            }
        }

    override fun write(
        value: DocSyncDto,
        buf: ByteBuffer,
    ) {
        when (value) {
            is DocSyncDto.Idle -> {
                buf.putInt(1)
                Unit
            }
            is DocSyncDto.Connecting -> {
                buf.putInt(2)
                Unit
            }
            is DocSyncDto.Synced -> {
                buf.putInt(3)
                Unit
            }
            is DocSyncDto.Error -> {
                buf.putInt(4)
                FfiConverterString.write(value.message, buf)
                Unit
            }
        }
    }
}
