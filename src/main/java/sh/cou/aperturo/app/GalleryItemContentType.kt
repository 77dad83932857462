package sh.cou.aperturo.app

/** Maps a grid index to the content type of the item at that index. */
class GalleryItemContentType(
    private val contentType: (Artwork) -> Any?,
    private val items: List<Artwork>,
) : (Int) -> Any? {
    /**
     * A null content type is allowed; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
