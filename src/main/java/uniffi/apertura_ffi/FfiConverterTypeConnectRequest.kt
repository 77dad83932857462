/*
 * Encodes a ConnectRequest as three consecutive strings, serverUrl, username, then password, and
 * decodes them in that same order. allocationSize adds the three string sizes so the buffer
 * matches what write produces.
 */
package uniffi.apertura_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeConnectRequest: FfiConverterRustBuffer<ConnectRequest> {
    override fun read(buf: ByteBuffer): ConnectRequest {
        return ConnectRequest(
            serverUrl = FfiConverterString.read(buf),
            username = FfiConverterString.read(buf),
            password = FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: ConnectRequest): ULong = (
            FfiConverterString.allocationSize(value.serverUrl)
            + FfiConverterString.allocationSize(value.username)
            + FfiConverterString.allocationSize(value.password)
    )

    /**
     * The order must match read; swapping username and password here would silently swap them when
     * the bytes are read back.
     */
    override fun write(value: ConnectRequest, buf: ByteBuffer) {
        FfiConverterString.write(value.serverUrl, buf)
        FfiConverterString.write(value.username, buf)
        FfiConverterString.write(value.password, buf)
    }
}
