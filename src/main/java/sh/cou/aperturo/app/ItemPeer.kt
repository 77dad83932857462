/*
 * A private holder for an item peer's id, name and Int color.
 */
package sh.cou.aperturo.app

private data class ItemPeer(val id: String, val name: String, val color: Int)
