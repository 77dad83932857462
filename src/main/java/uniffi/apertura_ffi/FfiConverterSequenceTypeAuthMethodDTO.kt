/*
 * Serializes lists of AuthMethodDto to and from a byte buffer as a 4-byte element count followed
 * by each element, encoded by FfiConverterTypeAuthMethodDTO.
 */
package uniffi.apertura_ffi

object FfiConverterSequenceTypeAuthMethodDTO: FfiConverterRustBuffer<List<AuthMethodDto>> {
    override fun read(buf: java.nio.ByteBuffer): List<AuthMethodDto> {
        val len = buf.getInt()
        return List<AuthMethodDto>(len) {
            FfiConverterTypeAuthMethodDTO.read(buf)
        }
    }

    override fun allocationSize(value: List<AuthMethodDto>): ULong {
        val sizeForLength = 4UL
        // Per-item sizes are summed; items of 10 and 6 bytes yield 4 + 16 = 20.
        val sizeForItems = value.map { FfiConverterTypeAuthMethodDTO.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<AuthMethodDto>, buf: java.nio.ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeAuthMethodDTO.write(it, buf)
        }

    }
}
