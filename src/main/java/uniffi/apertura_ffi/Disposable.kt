package uniffi.apertura_ffi

// Objects backed by a Rust object: destroy() releases it before the cleaner would.
interface Disposable {
    fun destroy()
}
