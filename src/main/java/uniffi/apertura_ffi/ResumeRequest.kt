/*
 * Four mutable values in which only keystoreDir may be null; equality compares all four.
 */
package uniffi.apertura_ffi

data class ResumeRequest (
    var `serverUrl`: kotlin.String, 
    var `username`: kotlin.String, 
    var `token`: kotlin.String, 
    var `keystoreDir`: kotlin.String?
) {
    companion object
}
