/*
 * Carries the server URL, username and password as mutable data-class fields, passed to connect.
 */
package uniffi.apertura_ffi

data class ConnectRequest (
    var `serverUrl`: kotlin.String, 
    var `username`: kotlin.String, 
    var `password`: kotlin.String
) {
    companion object
}
