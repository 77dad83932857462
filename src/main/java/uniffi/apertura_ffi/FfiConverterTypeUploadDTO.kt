/*
 * Serialises UploadDto field by field in a fixed order: id, filename, optional mimeType, then
 * size. The buffer carries no field names, so read, allocationSize and write must keep that order,
 * and allocationSize's sum must match what write puts.
 */
package uniffi.apertura_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeUploadDTO: FfiConverterRustBuffer<UploadDto> {
    override fun read(buf: ByteBuffer): UploadDto {
        // Reads go straight into the constructor's positional arguments, so their order must
        // follow the parameter order of UploadDto.
        return UploadDto(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterULong.read(buf),
        )
    }

    override fun allocationSize(value: UploadDto) = (
            FfiConverterString.allocationSize(value.id) +
            FfiConverterString.allocationSize(value.filename) +
            FfiConverterOptionalString.allocationSize(value.mimeType) +
            FfiConverterULong.allocationSize(value.size)
    )

    override fun write(value: UploadDto, buf: ByteBuffer) {
        FfiConverterString.write(value.id, buf)
        FfiConverterString.write(value.filename, buf)
        FfiConverterOptionalString.write(value.mimeType, buf)
        // size always takes 8 bytes, whatever its value.
        FfiConverterULong.write(value.size, buf)
    }
}
