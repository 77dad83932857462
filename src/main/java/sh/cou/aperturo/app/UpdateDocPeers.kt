package sh.cou.aperturo.app

import uniffi.apertura_ffi.PeerDto

/** Publishes the open page's collaborator set. */
internal fun updateDocPeers(model: AppViewModel, peers: List<PeerDto>) {
    // Replaces the whole set; an empty list clears the previous collaborators.
    model._docPeers.value = peers
}
