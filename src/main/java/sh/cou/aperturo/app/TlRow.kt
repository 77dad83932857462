/*
 * Pairs a tree node with a flag marking it as an epic.
 */
package sh.cou.aperturo.app

import uniffi.apertura_ffi.TreeNode

internal data class TlRow(val node: TreeNode, val isEpic: Boolean)
