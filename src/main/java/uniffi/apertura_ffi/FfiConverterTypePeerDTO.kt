/*
 * Converts PeerDto field by field in a fixed order: the unsigned clientId, then optional strings
 * with an optional cursor selection between publicKey and extraJson, and the isLocal flag last.
 * The buffer holds only values, and read takes them by position. So read, allocationSize and write
 * must walk the fields in this same order.
 */
package uniffi.apertura_ffi

import java.nio.ByteBuffer

public object FfiConverterTypePeerDTO: FfiConverterRustBuffer<PeerDto> {
    override fun read(buf: ByteBuffer): PeerDto {
        return PeerDto(
            clientId = FfiConverterULong.read(buf),
            name = FfiConverterOptionalString.read(buf),
            color = FfiConverterOptionalString.read(buf),
            userId = FfiConverterOptionalString.read(buf),
            publicKey = FfiConverterOptionalString.read(buf),
            cursor = FfiConverterOptionalTypeSelectionDTO.read(buf),
            extraJson = FfiConverterOptionalString.read(buf),
            isLocal = FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: PeerDto) = (
            FfiConverterULong.allocationSize(value.clientId) +
            FfiConverterOptionalString.allocationSize(value.name) +
            FfiConverterOptionalString.allocationSize(value.color) +
            FfiConverterOptionalString.allocationSize(value.userId) +
            FfiConverterOptionalString.allocationSize(value.publicKey) +
            FfiConverterOptionalTypeSelectionDTO.allocationSize(value.cursor) +
            FfiConverterOptionalString.allocationSize(value.extraJson) +
            FfiConverterBoolean.allocationSize(value.isLocal)
    )

    override fun write(value: PeerDto, buf: ByteBuffer) {
        FfiConverterULong.write(value.clientId, buf)
        FfiConverterOptionalString.write(value.name, buf)
        FfiConverterOptionalString.write(value.color, buf)
        FfiConverterOptionalString.write(value.userId, buf)
        FfiConverterOptionalString.write(value.publicKey, buf)
        // The cursor goes through the optional SelectionDTO converter, so a peer with no cursor is
        // still written at this position as an absent value rather than skipped. Its place here
        // must match its place in read.
        FfiConverterOptionalTypeSelectionDTO.write(value.cursor, buf)
        FfiConverterOptionalString.write(value.extraJson, buf)
        FfiConverterBoolean.write(value.isLocal, buf)
    }
}
