package sh.cou.aperturo.app

import uniffi.apertura_ffi.TreeNode

/** Replaces the space tree with `nodes`. */
internal fun updateTree(model: AppViewModel, nodes: List<TreeNode>) {
    // Replaces the previous tree wholesale; an empty list clears it.
    model._tree.value = nodes
}
