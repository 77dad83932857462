/*
 * Key selector that returns null for every item, whatever it is given.
 */
package sh.cou.aperturo.app

object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(it: Any?) = null
}
