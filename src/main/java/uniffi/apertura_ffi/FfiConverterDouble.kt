/*
 * Passes Kotlin Double across unchanged: lift and lower return their argument, and read and write
 * move 8 bytes through ByteBuffer getDouble and putDouble.
 */
package uniffi.apertura_ffi

import java.nio.ByteBuffer

public object FfiConverterDouble: FfiConverter<kotlin.Double, Double> {
    override fun lift(value: Double): kotlin.Double {
        return value
    }

    override fun read(buf: ByteBuffer): kotlin.Double {
        return lift(buf.getDouble())
    }

    override fun lower(value: kotlin.Double): Double {
        return value
    }

    override fun allocationSize(value: kotlin.Double) = 8UL

    override fun write(value: kotlin.Double, buf: ByteBuffer) {
        buf.putDouble(lower(value))
    }
}
