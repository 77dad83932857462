package sh.cou.aperturo.app

/**
 * Cursor position, name and color for one connected peer.
 */
internal data class PeerCursorInfo(
    val id: String,
    val name: String,
    val color: Int,
    val x: Double,
    val y: Double,
)
