package sh.cou.aperturo.app

/** A peer's cursor position on a map. */
data class MapPeerCursor(val id: String, val name: String, val color: Int, val lat: Double, val lng: Double)
