package uniffi.apertura_ffi

/**
 * A sheet's results from its cells: [cellsJson] is a JSON array of columns, each an array of cell
 * texts; the answer is a JSON array of `{"col","row","number","display","error"}` (0-based).
 */
@Throws(AperturaException::class)
fun `recalcSheet`(`cellsJson`: kotlin.String): kotlin.String {
    return FfiConverterString.lift(
        uniffiRustCallWithError(AperturaException) { _status ->
            UniffiLib.uniffi_apertura_ffi_fn_func_recalc_sheet(
                FfiConverterString.lower(`cellsJson`),
                _status,
            )
        }
    )
}
