/*
 * Passes OpenDocObserver callback objects through the generic callback-interface converter.
 */
package uniffi.apertura_ffi

public object FfiConverterTypeOpenDocObserver: FfiConverterCallbackInterface<OpenDocObserver>()
