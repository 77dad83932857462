/*
 * Converts ProbedServerDto by handing each of its ten fields to a converter in a fixed order: a
 * required url, optional strings, a list of auth methods and two flags. read takes values by
 * position, so read, allocationSize and write must list the fields the same way. Swapping the two
 * Boolean fields in only one of them would still decode without error, but each flag would get the
 * other's value.
 */
package uniffi.apertura_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeProbedServerDTO: FfiConverterRustBuffer<ProbedServerDto> {
    override fun read(buf: ByteBuffer): ProbedServerDto {
        return ProbedServerDto(
            url = FfiConverterString.read(buf),
            name = FfiConverterOptionalString.read(buf),
            version = FfiConverterOptionalString.read(buf),
            rootDocId = FfiConverterOptionalString.read(buf),
            authMethods = FfiConverterSequenceTypeAuthMethodDTO.read(buf),
            registrationAllowed = FfiConverterBoolean.read(buf),
            inviteOnly = FfiConverterBoolean.read(buf),
            anonymousLevel = FfiConverterOptionalString.read(buf),
            authenticatedLevel = FfiConverterOptionalString.read(buf),
            messagesSignerPubkey = FfiConverterOptionalString.read(buf),
        )
    }

    /**
     * Totals the size of each field so the whole record fits in one buffer before write runs. It
     * must cover the same ten fields as write.
     */
    override fun allocationSize(value: ProbedServerDto) = (
            FfiConverterString.allocationSize(value.url) +
            FfiConverterOptionalString.allocationSize(value.name) +
            FfiConverterOptionalString.allocationSize(value.version) +
            FfiConverterOptionalString.allocationSize(value.rootDocId) +
            FfiConverterSequenceTypeAuthMethodDTO.allocationSize(value.authMethods) +
            FfiConverterBoolean.allocationSize(value.registrationAllowed) +
            FfiConverterBoolean.allocationSize(value.inviteOnly) +
            FfiConverterOptionalString.allocationSize(value.anonymousLevel) +
            FfiConverterOptionalString.allocationSize(value.authenticatedLevel) +
            FfiConverterOptionalString.allocationSize(value.messagesSignerPubkey)
    )

    override fun write(value: ProbedServerDto, buf: ByteBuffer) {
        FfiConverterString.write(value.url, buf)
        FfiConverterOptionalString.write(value.name, buf)
        FfiConverterOptionalString.write(value.version, buf)
        FfiConverterOptionalString.write(value.rootDocId, buf)
        // authMethods goes through the sequence converter for AuthMethodDTO, so the whole list is
        // written at this position, between rootDocId and the two flags.
        FfiConverterSequenceTypeAuthMethodDTO.write(value.authMethods, buf)
        FfiConverterBoolean.write(value.registrationAllowed, buf)
        FfiConverterBoolean.write(value.inviteOnly, buf)
        FfiConverterOptionalString.write(value.anonymousLevel, buf)
        FfiConverterOptionalString.write(value.authenticatedLevel, buf)
        FfiConverterOptionalString.write(value.messagesSignerPubkey, buf)
    }
}
