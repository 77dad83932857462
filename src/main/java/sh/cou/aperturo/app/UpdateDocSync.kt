package sh.cou.aperturo.app

import uniffi.apertura_ffi.DocSyncDto

/** Publishes the open page's sync state. */
internal fun updateDocSync(model: AppViewModel, state: DocSyncDto) {
    // The latest state overwrites the previous one; earlier states are not queued.
    model._docSync.value = state
}
