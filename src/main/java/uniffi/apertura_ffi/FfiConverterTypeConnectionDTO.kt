package uniffi.apertura_ffi

import java.nio.ByteBuffer

/**
 * A 4-byte tag selects the state: 1 Disconnected, 2 Connecting, 3 Connected, 4 Failed, 5 Offline.
 * Any fields for that state follow the tag.
 */
public object FfiConverterTypeConnectionDTO: FfiConverterRustBuffer<ConnectionDto> {
    override fun read(buf: ByteBuffer): ConnectionDto {
        
        // An unknown tag throws rather than picking a state, since the bytes after it could not be
        // parsed.
        return when(buf.getInt()) {
            1 -> ConnectionDto.Disconnected
            // Connecting and Failed each carry two strings, read by position: serverUrl first,
            // then stage or error.
            2 -> ConnectionDto.Connecting(
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                )
            // Connected and Offline both carry a SessionInfo, so only the tag tells them apart.
            3 -> ConnectionDto.Connected(
                FfiConverterTypeSessionInfo.read(buf),
                )
            4 -> ConnectionDto.Failed(
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                )
            5 -> ConnectionDto.Offline(
                FfiConverterTypeSessionInfo.read(buf),
                )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * Disconnected has no fields and costs only the 4-byte tag. Every other state adds its field
     * sizes to those same 4 bytes.
     */
    override fun allocationSize(value: ConnectionDto): ULong {
        return when(value) {
            is ConnectionDto.Disconnected -> {
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                (
                    4UL
                )
            }
            is ConnectionDto.Connecting -> {
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                (
                    4UL
                    + FfiConverterString.allocationSize(value.serverUrl)
                    + FfiConverterString.allocationSize(value.stage)
                )
            }
            is ConnectionDto.Connected -> {
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                (
                    4UL
                    + FfiConverterTypeSessionInfo.allocationSize(value.info)
                )
            }
            is ConnectionDto.Failed -> {
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                (
                    4UL
                    + FfiConverterString.allocationSize(value.serverUrl)
                    + FfiConverterString.allocationSize(value.error)
                )
            }
            is ConnectionDto.Offline -> {
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                (
                    4UL
                    + FfiConverterTypeSessionInfo.allocationSize(value.info)
                )
            }
        }
    }

    override fun write(value: ConnectionDto, buf: ByteBuffer) {
        when(value) {
            is ConnectionDto.Disconnected -> {
                // Only the tag is written; read returns Disconnected for tag 1 without reading
                // anything further.
                buf.putInt(1)
                Unit
            }
            is ConnectionDto.Connecting -> {
                buf.putInt(2)
                FfiConverterString.write(value.serverUrl, buf)
                FfiConverterString.write(value.stage, buf)
                Unit
            }
            is ConnectionDto.Connected -> {
                buf.putInt(3)
                FfiConverterTypeSessionInfo.write(value.info, buf)
                Unit
            }
            is ConnectionDto.Failed -> {
                buf.putInt(4)
                FfiConverterString.write(value.serverUrl, buf)
                FfiConverterString.write(value.error, buf)
                Unit
            }
            is ConnectionDto.Offline -> {
                buf.putInt(5)
                FfiConverterTypeSessionInfo.write(value.info, buf)
                Unit
            }
        }
    }
}
