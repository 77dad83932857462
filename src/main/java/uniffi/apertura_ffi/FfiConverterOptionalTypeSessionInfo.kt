/*
 * Writes a nullable SessionInfo as a tag byte, 0 for null and 1 for present, then the value in
 * FfiConverterTypeSessionInfo's format; read consumes the same layout.
 */
package uniffi.apertura_ffi

import java.nio.ByteBuffer

public object FfiConverterOptionalTypeSessionInfo: FfiConverterRustBuffer<SessionInfo?> {
    override fun read(buf: ByteBuffer): SessionInfo? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeSessionInfo.read(buf)
    }

    /**
     * The size is the tag byte alone for null, else the tag plus the inner size, as write puts.
     */
    override fun allocationSize(value: SessionInfo?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeSessionInfo.allocationSize(value)
        }
    }

    override fun write(value: SessionInfo?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeSessionInfo.write(value, buf)
        }
    }
}
