/*
 * Passes Kotlin Long across unchanged: lift and lower return their argument, and read and write
 * move 8 bytes through getLong and putLong.
 */
package uniffi.apertura_ffi

import java.nio.ByteBuffer

public object FfiConverterLong: FfiConverter<kotlin.Long, Long> {
    override fun lift(value: Long): kotlin.Long {
        return value
    }

    override fun read(buf: ByteBuffer): kotlin.Long {
        return lift(buf.getLong())
    }

    override fun lower(value: kotlin.Long): Long {
        return value
    }

    override fun allocationSize(value: kotlin.Long) = 8UL

    override fun write(value: kotlin.Long, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
