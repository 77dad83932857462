package sh.cou.aperturo.app

import uniffi.apertura_ffi.SpaceMeta

/**
     * Push a fresh space list to the shared spaces state.
     */
    internal fun AppViewModel.publishSpaces(spaces: List<SpaceMeta>) {
        // Replaces the whole list; an empty list clears the spaces.
        _spaces.value = spaces
    }
