package uniffi.apertura_ffi

/**
 * Loads the library: IntegrityCheckingUniffiLib checks the contract version and the API
 * checksums, UniffiLib binds the functions and registers the callback vtables.
 */
public fun uniffiEnsureInitialized() {
    IntegrityCheckingUniffiLib
    UniffiLib
}
