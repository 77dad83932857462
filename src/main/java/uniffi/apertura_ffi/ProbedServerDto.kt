/*
 * Describes a probed server as mutable fields: a required url, nullable descriptive and
 * access-level strings, a list of AuthMethodDto, and two boolean registration flags.
 */
package uniffi.apertura_ffi

data class ProbedServerDto (
    var `url`: kotlin.String, 
    var `name`: kotlin.String?, 
    var `version`: kotlin.String?, 
    var `rootDocId`: kotlin.String?, 
    var `authMethods`: List<AuthMethodDto>, 
    var `registrationAllowed`: kotlin.Boolean, 
    var `inviteOnly`: kotlin.Boolean, 
    var `anonymousLevel`: kotlin.String?, 
    var `authenticatedLevel`: kotlin.String?, 
    var `messagesSignerPubkey`: kotlin.String?
) {
    companion object
}
