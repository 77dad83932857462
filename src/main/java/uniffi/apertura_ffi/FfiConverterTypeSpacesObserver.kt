/*
 * Passes SpacesObserver callbacks through the shared callback-interface converter.
 */
package uniffi.apertura_ffi

public object FfiConverterTypeSpacesObserver: FfiConverterCallbackInterface<SpacesObserver>()
