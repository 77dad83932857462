/*
 * Invoking forwards this node with the rename action to the shared node-action callback.
 */
package sh.cou.aperturo.app

import uniffi.apertura_ffi.TreeNode

internal class RenameNodeAction(
    private val onNodeAction: (TreeNode, NodeAction) -> Unit,
    private val node: TreeNode,
) : () -> Unit {
    override fun invoke() = onNodeAction(node, NodeAction.RENAME)
}
