/*
 * Passes a UInt across as a signed Int with the same bits, four bytes in a buffer; 4294967295u
 * lowers to -1 and lifts back unchanged.
 */
package uniffi.apertura_ffi

import java.nio.ByteBuffer

public object FfiConverterUInt: FfiConverter<kotlin.UInt, Int> {
    override fun lift(value: Int): kotlin.UInt {
        return value.toUInt()
    }

    override fun read(buf: ByteBuffer): kotlin.UInt {
        return lift(buf.getInt())
    }

    override fun lower(value: kotlin.UInt): Int {
        return value.toInt()
    }

    override fun allocationSize(value: kotlin.UInt) = 4UL

    override fun write(value: kotlin.UInt, buf: ByteBuffer) {
        buf.putInt(lower(value))
    }
}
