/*
 * Models the connection state as a closed set of cases: Disconnected, Connecting with a server URL
 * and stage text, Connected or Offline with a SessionInfo, or Failed with a URL and error text.
 */
package uniffi.apertura_ffi

sealed class ConnectionDto {
    /**
     * Has no fields, so it is one shared object.
     */
    object Disconnected : ConnectionDto()
    
    data class Connecting(
        val `serverUrl`: kotlin.String, 
        val `stage`: kotlin.String) : ConnectionDto() {
        companion object
    }
    
    data class Connected(
        val `info`: SessionInfo) : ConnectionDto() {
        companion object
    }
    
    data class Failed(
        val `serverUrl`: kotlin.String, 
        val `error`: kotlin.String) : ConnectionDto() {
        companion object
    }
    
    data class Offline(
        val `info`: SessionInfo) : ConnectionDto() {
        companion object
    }
    
    companion object
}
