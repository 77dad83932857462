/*
 * Writes a nullable Long as a tag byte, 0 for null and 1 for a value, followed by the value in
 * FfiConverterLong's format when present.
 */
package uniffi.apertura_ffi

import java.nio.ByteBuffer

public object FfiConverterOptionalLong: FfiConverterRustBuffer<kotlin.Long?> {
    override fun read(buf: ByteBuffer): kotlin.Long? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterLong.read(buf)
    }

    override fun allocationSize(value: kotlin.Long?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // A present value costs its tag byte plus FfiConverterLong's size, matching the two
            // puts in write.
            return 1UL + FfiConverterLong.allocationSize(value)
        }
    }

    override fun write(value: kotlin.Long?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterLong.write(value, buf)
        }
    }
}
