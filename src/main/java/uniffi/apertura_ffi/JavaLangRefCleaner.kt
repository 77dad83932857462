/*
 * Implements UniffiCleaner with one java.lang.ref.Cleaner, wrapping every registration in a
 * JavaLangRefCleanable.
 */
package uniffi.apertura_ffi

import java.lang.ref.Cleaner

internal class JavaLangRefCleaner : UniffiCleaner {
    val cleaner = Cleaner.create()

    override fun register(value: Any, cleanUpTask: Runnable): UniffiCleaner.Cleanable =
        JavaLangRefCleanable(cleaner.register(value, cleanUpTask))
}
