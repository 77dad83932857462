/*
 * Converts a SessionInfo to and from a ByteBuffer as server URL, username, token, an optional
 * public key and an isAnonymous flag. read, allocationSize and write all use that order. read
 * builds the object from values taken by position, so the constructor's parameter order and this
 * field order must change together.
 */
package uniffi.apertura_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeSessionInfo: FfiConverterRustBuffer<SessionInfo> {
    override fun read(buf: ByteBuffer): SessionInfo {
        return SessionInfo(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: SessionInfo) = (
            FfiConverterString.allocationSize(value.serverUrl) +
            FfiConverterString.allocationSize(value.username) +
            FfiConverterString.allocationSize(value.token) +
            FfiConverterOptionalString.allocationSize(value.publicKey) +
            FfiConverterBoolean.allocationSize(value.isAnonymous)
    )

    /**
     * publicKey is the only nullable field and goes through the optional converter; the other
     * three strings are required.
     */
    override fun write(value: SessionInfo, buf: ByteBuffer) {
        FfiConverterString.write(value.serverUrl, buf)
        FfiConverterString.write(value.username, buf)
        FfiConverterString.write(value.token, buf)
        FfiConverterOptionalString.write(value.publicKey, buf)
        FfiConverterBoolean.write(value.isAnonymous, buf)
    }
}
