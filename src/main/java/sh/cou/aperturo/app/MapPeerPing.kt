package sh.cou.aperturo.app

/** A ping from a peer at a map position, with its time `t`. */
data class MapPeerPing(val id: String, val color: Int, val lat: Double, val lng: Double, val t: Long)
