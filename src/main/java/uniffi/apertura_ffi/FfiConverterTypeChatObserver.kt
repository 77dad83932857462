/*
 * Converts ChatObserver callback objects through the shared callback-interface converter, with no
 * overrides.
 */
package uniffi.apertura_ffi

public object FfiConverterTypeChatObserver: FfiConverterCallbackInterface<ChatObserver>()
