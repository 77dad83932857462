package uniffi.apertura_ffi

internal fun uniffiCheckContractApiVersion(lib: IntegrityCheckingUniffiLib) {
    // The contract version these bindings were generated for
    val bindings_contract_version = 30
    // The contract version of the scaffolding, from the library
    val scaffolding_contract_version = lib.ffi_apertura_ffi_uniffi_contract_version()
    if (bindings_contract_version != scaffolding_contract_version) {
        throw RuntimeException("UniFFI contract version mismatch: try cleaning and rebuilding your project")
    }
}
