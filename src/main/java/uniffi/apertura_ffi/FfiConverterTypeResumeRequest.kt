/*
 * Converts a ResumeRequest to and from a ByteBuffer as four fields in a fixed order: server URL,
 * username, token, then the optional keystore directory. allocationSize adds up the per-field
 * sizes so a buffer can be sized before write fills it. read rebuilds the value by passing each
 * decoded field to the constructor by position.
 */
package uniffi.apertura_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeResumeRequest: FfiConverterRustBuffer<ResumeRequest> {
    override fun read(buf: ByteBuffer): ResumeRequest {
        return ResumeRequest(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
        )
    }

    override fun allocationSize(value: ResumeRequest) = (
            FfiConverterString.allocationSize(value.serverUrl) +
            FfiConverterString.allocationSize(value.username) +
            FfiConverterString.allocationSize(value.token) +
            FfiConverterOptionalString.allocationSize(value.keystoreDir)
    )

    override fun write(value: ResumeRequest, buf: ByteBuffer) {
        FfiConverterString.write(value.serverUrl, buf)
        FfiConverterString.write(value.username, buf)
        FfiConverterString.write(value.token, buf)
        FfiConverterOptionalString.write(value.keystoreDir, buf)
    }
}
