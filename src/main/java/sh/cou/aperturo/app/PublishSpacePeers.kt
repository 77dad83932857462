package sh.cou.aperturo.app

import uniffi.apertura_ffi.PeerDto

/**
     * Push the open space's fresh peer roster to the shared space peers state.
     */
    internal fun AppViewModel.publishSpacePeers(peers: List<PeerDto>) {
        // Replaces the whole roster; an empty list clears the peers.
        _spacePeers.value = peers
    }
