/*
 * Passes AperturaSession objects across the boundary as a Long handle. lower returns the session's
 * uniffiCloneHandle value, lift wraps a handle in a new AperturaSession, and read/write move that
 * handle through a buffer.
 */
package uniffi.apertura_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeAperturaSession: FfiConverter<AperturaSession, Long> {
    override fun lower(value: AperturaSession): Long {
        return value.uniffiCloneHandle()
    }

    override fun lift(value: Long): AperturaSession {
        return AperturaSession(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): AperturaSession {
        return lift(buf.getLong())
    }

    /**
     * A handle always takes exactly 8 bytes, matching getLong and putLong.
     */
    override fun allocationSize(value: AperturaSession) = 8UL

    override fun write(value: AperturaSession, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
