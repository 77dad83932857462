package uniffi.apertura_ffi

import java.nio.ByteBuffer

/**
 * Encodes the error as a 4-byte tag (1 Generic, 2 Network, 3 Auth) followed by its one string
 * field.
 */
public object FfiConverterTypeAperturaError : FfiConverterRustBuffer<AperturaException> {
    override fun read(buf: ByteBuffer): AperturaException {
        
        // The tag is read before the field so the right variant is built; any tag outside 1..3
        // means the bytes do not follow this layout, so reading stops with an exception.
        return when(buf.getInt()) {
            1 -> AperturaException.Generic(
                FfiConverterString.read(buf),
                )
            2 -> AperturaException.Network(
                FfiConverterString.read(buf),
                )
            3 -> AperturaException.Auth(
                FfiConverterString.read(buf),
                )
            else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
        }
    }

    /**
     * Each variant takes 4 bytes for its tag plus its string's encoded size. The buffer is sized
     * from this, so it must match what write emits.
     */
    override fun allocationSize(value: AperturaException): ULong {
        return when(value) {
            is AperturaException.Generic -> {
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                (
                    4UL
                    + FfiConverterString.allocationSize(value.v1)
                )
            }
            is AperturaException.Network -> {
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                (
                    4UL
                    + FfiConverterString.allocationSize(value.v1)
                )
            }
            is AperturaException.Auth -> {
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                (
                    4UL
                    + FfiConverterString.allocationSize(value.v1)
                )
            }
        }
    }

    override fun write(value: AperturaException, buf: ByteBuffer) {
        when(value) {
            is AperturaException.Generic -> {
                // Written first so read can pick the variant before it parses the string.
                buf.putInt(1)
                FfiConverterString.write(value.v1, buf)
                Unit
            }
            is AperturaException.Network -> {
                buf.putInt(2)
                FfiConverterString.write(value.v1, buf)
                Unit
            }
            is AperturaException.Auth -> {
                buf.putInt(3)
                FfiConverterString.write(value.v1, buf)
                Unit
            }
        }
    }
}
