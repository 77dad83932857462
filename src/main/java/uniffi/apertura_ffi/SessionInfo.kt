/*
 * Holds a session's server URL, username and token, plus an optional public key and an anonymity
 * flag.
 */
package uniffi.apertura_ffi

data class SessionInfo (
    var `serverUrl`: kotlin.String,
    var `username`: kotlin.String,
    var `token`: kotlin.String,
    var `publicKey`: kotlin.String?,
    var `isAnonymous`: kotlin.Boolean
) {
    companion object
}
