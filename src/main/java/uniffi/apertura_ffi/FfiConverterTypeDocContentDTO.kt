/*
 * Moves a DocContentDto through a ByteBuffer as docId, markdown and an optional title. read,
 * allocationSize and write all keep that order.
 */
package uniffi.apertura_ffi

import java.nio.ByteBuffer

object FfiConverterTypeDocContentDTO : FfiConverterRustBuffer<DocContentDto> {
    override fun read(buf: ByteBuffer): DocContentDto {
        return DocContentDto(
            docId =
                FfiConverterString.read(buf),
            markdown =
                FfiConverterString.read(buf),
            title =
                FfiConverterOptionalString.read(buf),
        )
    }

    /**
     * Sums the sizes from the same three converters that write uses. It takes them field by field,
     * so it matches the bytes write puts into the buffer.
     */
    override fun allocationSize(value: DocContentDto) =
        (
            FfiConverterString.allocationSize(value.docId) +
                FfiConverterString.allocationSize(value.markdown) +
                FfiConverterOptionalString.allocationSize(value.title)
        )

    override fun write(
        value: DocContentDto,
        buf: ByteBuffer,
    ) {
        FfiConverterString.write(value.docId, buf)
        FfiConverterString.write(value.markdown, buf)
        FfiConverterOptionalString.write(value.title, buf)
    }
}
