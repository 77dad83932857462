/*
 * Enumerates six node actions, NEW_CHILD through OPEN_SLIDEOVER, as plain constants.
 */
package sh.cou.aperturo.app

enum class NodeAction { NEW_CHILD, RENAME, CHANGE_TYPE, DUPLICATE, DELETE, OPEN_SLIDEOVER }
