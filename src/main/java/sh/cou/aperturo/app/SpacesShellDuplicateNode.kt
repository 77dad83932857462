/*
 * Passes only the node's id to the view model's suspending duplicateNode call.
 */
package sh.cou.aperturo.app

import uniffi.apertura_ffi.TreeNode

private suspend fun duplicateNode(model: AppViewModel, node: TreeNode) {
    model.duplicateNode(node.id)
}
