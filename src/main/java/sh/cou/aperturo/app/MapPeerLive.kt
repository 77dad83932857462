package sh.cou.aperturo.app

/** A remote map peer's live position: who, where, how they look. */
data class MapPeerLive(val id: String, val name: String, val color: Int, val lat: Double, val lng: Double)
