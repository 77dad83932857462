/*
 * Moves a SpaceMeta through the byte buffer as id and label, both required, followed by the
 * nullable kind and description. read, allocationSize and write follow the same field order.
 * allocationSize sums the per-field sizes, letting the caller size the buffer before write fills
 * it.
 */
package uniffi.apertura_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeSpaceMeta: FfiConverterRustBuffer<SpaceMeta> {
    override fun read(buf: ByteBuffer): SpaceMeta {
        return SpaceMeta(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
        )
    }

    override fun allocationSize(value: SpaceMeta) = (
            FfiConverterString.allocationSize(value.id) +
            FfiConverterString.allocationSize(value.label) +
            FfiConverterOptionalString.allocationSize(value.kind) +
            FfiConverterOptionalString.allocationSize(value.description)
    )

    override fun write(value: SpaceMeta, buf: ByteBuffer) {
        FfiConverterString.write(value.id, buf)
        FfiConverterString.write(value.label, buf)
        FfiConverterOptionalString.write(value.kind, buf)
        FfiConverterOptionalString.write(value.description, buf)
    }
}
