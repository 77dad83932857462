/*
 * Encodes and decodes a SearchHitDto as eight fields whose order is shared by read, allocationSize
 * and write. Reordering any one of them without the others misaligns every later field in the
 * buffer.
 */
package uniffi.apertura_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeSearchHitDTO: FfiConverterRustBuffer<SearchHitDto> {
    override fun read(buf: ByteBuffer): SearchHitDto {
        // Arguments are positional, so read relies on the constructor taking its parameters in the
        // same order that write emits them.
        return SearchHitDto(
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterOptionalString.read(buf),
        )
    }

    /**
     * parentId, kind, pageType and spaceId are nullable and go through FfiConverterOptionalString.
     * rank is the only field that is not a string. The sum is the room write needs.
     */
    override fun allocationSize(value: SearchHitDto) = (
            FfiConverterString.allocationSize(value.docId) +
            FfiConverterOptionalString.allocationSize(value.parentId) +
            FfiConverterString.allocationSize(value.label) +
            FfiConverterOptionalString.allocationSize(value.kind) +
            FfiConverterOptionalString.allocationSize(value.pageType) +
            FfiConverterString.allocationSize(value.snippet) +
            FfiConverterDouble.allocationSize(value.rank) +
            FfiConverterOptionalString.allocationSize(value.spaceId)
    )

    override fun write(value: SearchHitDto, buf: ByteBuffer) {
        FfiConverterString.write(value.docId, buf)
        FfiConverterOptionalString.write(value.parentId, buf)
        FfiConverterString.write(value.label, buf)
        FfiConverterOptionalString.write(value.kind, buf)
        FfiConverterOptionalString.write(value.pageType, buf)
        FfiConverterString.write(value.snippet, buf)
        FfiConverterDouble.write(value.rank, buf)
        FfiConverterOptionalString.write(value.spaceId, buf)
    }
}
