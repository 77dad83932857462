/*
 * Maps a list index to the content type of the item at that index.
 */
package sh.cou.aperturo.app

class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
