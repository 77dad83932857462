/*
 * Enumerates three authentication kinds, and the empty companion lets extension members be
 * declared on the enum type.
 */
package uniffi.apertura_ffi

enum class AuthMethodDto {
    PASSWORD,
    CRYPTO,
    ANONYMOUS;
    companion object
}
