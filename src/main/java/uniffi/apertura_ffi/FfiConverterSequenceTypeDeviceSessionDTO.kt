/*
 * Converts lists of DeviceSessionDto to and from a byte buffer, writing a 4-byte length and then
 * each session through FfiConverterTypeDeviceSessionDTO.
 */
package uniffi.apertura_ffi

object FfiConverterSequenceTypeDeviceSessionDTO: FfiConverterRustBuffer<List<DeviceSessionDto>> {
    override fun read(buf: java.nio.ByteBuffer): List<DeviceSessionDto> {
        val len = buf.getInt()
        // Elements are decoded in index order, with each call moving the buffer past one session;
        // a zero length yields an empty list.
        return List<DeviceSessionDto>(len) {
            FfiConverterTypeDeviceSessionDTO.read(buf)
        }
    }

    override fun allocationSize(value: List<DeviceSessionDto>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeDeviceSessionDTO.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<DeviceSessionDto>, buf: java.nio.ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeDeviceSessionDTO.write(it, buf)
        }

    }
}
