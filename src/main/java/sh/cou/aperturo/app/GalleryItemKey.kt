package sh.cou.aperturo.app

import uniffi.apertura_ffi.TreeNode

/** A gallery item: one tile, i.e. a child node of the gallery page. */
typealias Artwork = TreeNode

/** Maps a grid index to the key of the item at that index. */
class GalleryItemKey(private val key: (Artwork) -> Any, private val items: List<Artwork>) :
    (Int) -> Any {
    /**
     * The index must lie within items; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
