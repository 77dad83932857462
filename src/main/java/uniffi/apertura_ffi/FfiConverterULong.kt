/*
 * Passes a ULong across as a signed Long with the same bits, eight bytes in a buffer; values of
 * 2^63 or more lower to negative Longs, and ULong.MAX_VALUE lowers to -1.
 */
package uniffi.apertura_ffi

import java.nio.ByteBuffer

public object FfiConverterULong: FfiConverter<kotlin.ULong, Long> {
    override fun lift(value: Long): kotlin.ULong {
        return value.toULong()
    }

    override fun read(buf: ByteBuffer): kotlin.ULong {
        return lift(buf.getLong())
    }

    override fun lower(value: kotlin.ULong): Long {
        return value.toLong()
    }

    override fun allocationSize(value: kotlin.ULong) = 8UL

    override fun write(value: kotlin.ULong, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
