/*
 * Represents failures as a sealed exception with three string-carrying cases, and the companion
 * turns an error buffer into one of them through FfiConverterTypeAperturaError.
 */
package uniffi.apertura_ffi

// Exception class wrapping AperturaError for Kotlin
@Suppress("NAME_SHADOWING")
sealed class AperturaException : Exception() {
    class Auth(val v1: String) : AperturaException() {
        /**
         * The message is the payload placed after "v1=", so Auth("expired") reads "v1=expired".
         */
        override val message: String
            get() = "v1=${v1}"
    }
    class Generic(val v1: String) : AperturaException() {
        override val message: String
            get() = "v1=${v1}"
    }
    class Network(val v1: String) : AperturaException() {
        override val message: String
            get() = "v1=${v1}"
    }
    
    companion object ErrorHandler : UniffiRustCallStatusErrorHandler<AperturaException> {
        override fun lift(error_buf: RustBuffer.ByValue): AperturaException {
            return FfiConverterTypeAperturaError.lift(error_buf)
        }
    }
}
