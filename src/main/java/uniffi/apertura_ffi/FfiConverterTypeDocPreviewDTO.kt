/*
 * Encodes a DocPreviewDto as an optional title followed by a sequence of embed blocks, and decodes
 * it in that same order.
 */
package uniffi.apertura_ffi

import java.nio.ByteBuffer

object FfiConverterTypeDocPreviewDTO : FfiConverterRustBuffer<DocPreviewDto> {
    override fun read(buf: ByteBuffer): DocPreviewDto {
        return DocPreviewDto(
            title =
                FfiConverterOptionalString.read(buf),
            blocks =
                FfiConverterSequenceTypeEmbedBlockDTO.read(buf),
        )
    }

    override fun allocationSize(value: DocPreviewDto) =
        (
            FfiConverterOptionalString.allocationSize(value.title) +
                FfiConverterSequenceTypeEmbedBlockDTO.allocationSize(value.blocks)
        )

    override fun write(
        value: DocPreviewDto,
        buf: ByteBuffer,
    ) {
        FfiConverterOptionalString.write(value.title, buf)
        // The blocks follow the title. read takes the title first, so these two calls must stay in
        // this order.
        FfiConverterSequenceTypeEmbedBlockDTO.write(value.blocks, buf)
    }
}
