/*
 * Encodes a DeviceSessionGrantDto as its session id, session token and expiry, in that order, and
 * decodes it back the same way.
 */
package uniffi.apertura_ffi

import java.nio.ByteBuffer

object FfiConverterTypeDeviceSessionGrantDTO: FfiConverterRustBuffer<DeviceSessionGrantDto> {
    override fun read(buf: ByteBuffer): DeviceSessionGrantDto {
        return DeviceSessionGrantDto(
            sessionId = FfiConverterString.read(buf),
            sessionToken = FfiConverterString.read(buf),
            expiresAt = FfiConverterULong.read(buf),
        )
    }

    override fun allocationSize(value: DeviceSessionGrantDto) = (
            FfiConverterString.allocationSize(value.sessionId) +
            FfiConverterString.allocationSize(value.sessionToken) +
            FfiConverterULong.allocationSize(value.expiresAt)
    )

    /**
     * The field order here must match read. Both strings would still parse if swapped, but the
     * token would land in the id.
     */
    override fun write(value: DeviceSessionGrantDto, buf: ByteBuffer) {
            FfiConverterString.write(value.sessionId, buf)
            FfiConverterString.write(value.sessionToken, buf)
            FfiConverterULong.write(value.expiresAt, buf)
    }
}
