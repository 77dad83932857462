/*
 * Encodes each AuthMethodDto constant as a 4-byte integer equal to its ordinal plus one, so the
 * first constant is written as 1.
 */
package uniffi.apertura_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeAuthMethodDTO: FfiConverterRustBuffer<AuthMethodDto> {
    override fun read(buf: ByteBuffer) = try {
        // A wire value of 0 or above the constant count indexes out of range and is rethrown as
        // RuntimeException.
        AuthMethodDto.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: AuthMethodDto) = 4UL

    override fun write(value: AuthMethodDto, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
