/*
 * Maps Boolean to one byte: lower gives 1 or 0, and read and write pass that byte through lift and
 * lower.
 */
package uniffi.apertura_ffi

import java.nio.ByteBuffer

public object FfiConverterBoolean: FfiConverter<kotlin.Boolean, Byte> {
    override fun lift(value: Byte): kotlin.Boolean {
        // Any nonzero byte, such as 2, lifts to true.
        return value.toInt() != 0
    }

    override fun read(buf: ByteBuffer): kotlin.Boolean {
        return lift(buf.get())
    }

    override fun lower(value: kotlin.Boolean): Byte {
        return if (value) 1.toByte() else 0.toByte()
    }

    override fun allocationSize(value: kotlin.Boolean) = 1UL

    override fun write(value: kotlin.Boolean, buf: ByteBuffer) {
        buf.put(lower(value))
    }
}
