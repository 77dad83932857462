/*
 * Maps a list index to the key chosen for the item at that index.
 */
package sh.cou.aperturo.app

class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
