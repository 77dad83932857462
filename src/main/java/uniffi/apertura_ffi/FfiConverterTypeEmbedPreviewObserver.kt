/*
 * Binds EmbedPreviewObserver to the callback-interface converter and adds no members of its own.
 */
package uniffi.apertura_ffi

object FfiConverterTypeEmbedPreviewObserver : FfiConverterCallbackInterface<EmbedPreviewObserver>()
