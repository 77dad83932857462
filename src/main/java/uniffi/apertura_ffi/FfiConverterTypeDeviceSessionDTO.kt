/*
 * Converts a DeviceSessionDto to and from a ByteBuffer by handing each of its six fields to a
 * matching field converter. read, allocationSize and write all walk the fields in one order: id,
 * keyId, deviceName, issuedAt, expiresAt, lastUsedAt. Because of that shared order, a buffer
 * written here reads back field for field.
 */
package uniffi.apertura_ffi

import java.nio.ByteBuffer

object FfiConverterTypeDeviceSessionDTO: FfiConverterRustBuffer<DeviceSessionDto> {
    override fun read(buf: ByteBuffer): DeviceSessionDto {
        return DeviceSessionDto(
            id = FfiConverterString.read(buf),
            keyId = FfiConverterString.read(buf),
            deviceName = FfiConverterOptionalString.read(buf),
            issuedAt = FfiConverterULong.read(buf),
            expiresAt = FfiConverterULong.read(buf),
            lastUsedAt = FfiConverterOptionalULong.read(buf),
        )
    }

    /**
     * Adds up the size of each field. The two optional fields are sized through their optional
     * converters, so a null and a non-null value can differ in size.
     */
    override fun allocationSize(value: DeviceSessionDto) = (
            FfiConverterString.allocationSize(value.id) +
            FfiConverterString.allocationSize(value.keyId) +
            FfiConverterOptionalString.allocationSize(value.deviceName) +
            FfiConverterULong.allocationSize(value.issuedAt) +
            FfiConverterULong.allocationSize(value.expiresAt) +
            FfiConverterOptionalULong.allocationSize(value.lastUsedAt)
    )

    override fun write(value: DeviceSessionDto, buf: ByteBuffer) {
            FfiConverterString.write(value.id, buf)
            FfiConverterString.write(value.keyId, buf)
            FfiConverterOptionalString.write(value.deviceName, buf)
            FfiConverterULong.write(value.issuedAt, buf)
            FfiConverterULong.write(value.expiresAt, buf)
            FfiConverterOptionalULong.write(value.lastUsedAt, buf)
    }
}
