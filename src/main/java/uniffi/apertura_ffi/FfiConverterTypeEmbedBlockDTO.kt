/*
 * Encodes an EmbedBlockDto as two strings, kind then text, and reads them back in that order.
 */
package uniffi.apertura_ffi

import java.nio.ByteBuffer

object FfiConverterTypeEmbedBlockDTO : FfiConverterRustBuffer<EmbedBlockDto> {
    override fun read(buf: ByteBuffer): EmbedBlockDto {
        return EmbedBlockDto(
            kind =
                FfiConverterString.read(buf),
            text =
                FfiConverterString.read(buf),
        )
    }

    /**
     * Sums the sizes of the two strings, matching the two writes below.
     */
    override fun allocationSize(value: EmbedBlockDto) =
        (
            FfiConverterString.allocationSize(value.kind) +
                FfiConverterString.allocationSize(value.text)
        )

    override fun write(
        value: EmbedBlockDto,
        buf: ByteBuffer,
    ) {
        // Both fields are strings. If their order were swapped here alone, reading would still
        // succeed but with kind and text exchanged.
        FfiConverterString.write(value.kind, buf)
        FfiConverterString.write(value.text, buf)
    }
}
