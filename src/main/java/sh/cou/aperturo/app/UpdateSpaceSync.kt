package sh.cou.aperturo.app

import uniffi.apertura_ffi.SpaceSyncDto

/** Publishes the space sync-state snapshot. */
internal fun updateSpaceSync(model: AppViewModel, state: SpaceSyncDto) {
    // The whole snapshot is replaced, not merged, so callers pass complete state.
    model._spaceSync.value = state
}
