/*
 * Converts ConnectionObserver callback objects through the generic callback-interface converter,
 * adding nothing of its own.
 */
package uniffi.apertura_ffi

public object FfiConverterTypeConnectionObserver: FfiConverterCallbackInterface<ConnectionObserver>()
