package sh.cou.aperturo.app

import uniffi.apertura_ffi.TreeNode

/** A visible tree row: a node plus its nesting depth. */
internal data class TreeRow(val node: TreeNode, val depth: Int)
