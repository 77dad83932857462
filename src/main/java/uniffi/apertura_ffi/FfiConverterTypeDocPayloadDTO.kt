/*
 * Serializes a DocPayloadDto to a ByteBuffer and back as docId, markdown, an optional title, a
 * sequence of tree nodes and optional metadata JSON. Each field is handled by its own converter.
 * The sequence converter carries the whole children list, so one buffer holds the payload together
 * with its nested nodes.
 */
package uniffi.apertura_ffi

import java.nio.ByteBuffer

object FfiConverterTypeDocPayloadDTO : FfiConverterRustBuffer<DocPayloadDto> {
    override fun read(buf: ByteBuffer): DocPayloadDto {
        return DocPayloadDto(
            docId =
                FfiConverterString.read(buf),
            markdown =
                FfiConverterString.read(buf),
            title =
                FfiConverterOptionalString.read(buf),
            children =
                FfiConverterSequenceTypeTreeNode.read(buf),
            metaFieldsJson =
                FfiConverterOptionalString.read(buf),
        )
    }

    override fun allocationSize(value: DocPayloadDto) =
        (
            FfiConverterString.allocationSize(value.docId) +
                FfiConverterString.allocationSize(value.markdown) +
                FfiConverterOptionalString.allocationSize(value.title) +
                FfiConverterSequenceTypeTreeNode.allocationSize(value.children) +
                FfiConverterOptionalString.allocationSize(value.metaFieldsJson)
        )

    override fun write(
        value: DocPayloadDto,
        buf: ByteBuffer,
    ) {
        // The children sit between title and metaFieldsJson. read expects exactly this order, and
        // allocationSize counts the same five parts.
        FfiConverterString.write(value.docId, buf)
        FfiConverterString.write(value.markdown, buf)
        FfiConverterOptionalString.write(value.title, buf)
        FfiConverterSequenceTypeTreeNode.write(value.children, buf)
        FfiConverterOptionalString.write(value.metaFieldsJson, buf)
    }
}
