package sh.cou.aperturo.app

/**
 * A drop target for a dragged card: the column it lands in and the index within that column.
 */
internal data class CardDrop(val columnId: String, val index: Int)
