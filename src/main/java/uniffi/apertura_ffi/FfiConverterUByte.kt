/*
 * Passes a UByte across as a signed Byte with the same bits and stores it as one byte; 200u lowers
 * to -56 and lifts back to 200u.
 */
package uniffi.apertura_ffi

import java.nio.ByteBuffer

public object FfiConverterUByte: FfiConverter<kotlin.UByte, Byte> {
    override fun lift(value: Byte): kotlin.UByte {
        return value.toUByte()
    }

    override fun read(buf: ByteBuffer): kotlin.UByte {
        return lift(buf.get())
    }

    override fun lower(value: kotlin.UByte): Byte {
        return value.toByte()
    }

    override fun allocationSize(value: kotlin.UByte) = 1UL

    override fun write(value: kotlin.UByte, buf: ByteBuffer) {
        buf.put(lower(value))
    }
}
