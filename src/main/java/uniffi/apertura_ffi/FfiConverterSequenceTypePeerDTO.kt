/*
 * Converts lists of PeerDto to and from a byte buffer: a 4-byte count, then each peer encoded by
 * FfiConverterTypePeerDTO.
 */
package uniffi.apertura_ffi

object FfiConverterSequenceTypePeerDTO: FfiConverterRustBuffer<List<PeerDto>> {
    override fun read(buf: java.nio.ByteBuffer): List<PeerDto> {
        val len = buf.getInt()
        return List<PeerDto>(len) {
            FfiConverterTypePeerDTO.read(buf)
        }
    }

    override fun allocationSize(value: List<PeerDto>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypePeerDTO.allocationSize(it) }.sum()
        // This total matches the bytes write emits: 4 for the count plus every peer's own size.
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<PeerDto>, buf: java.nio.ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypePeerDTO.write(it, buf)
        }

    }
}
