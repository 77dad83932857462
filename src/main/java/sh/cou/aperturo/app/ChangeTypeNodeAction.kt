/*
 * Invoking forwards this node with the change-type action to the shared node-action callback.
 */
package sh.cou.aperturo.app

import uniffi.apertura_ffi.TreeNode

internal class ChangeTypeNodeAction(
    private val onNodeAction: (TreeNode, NodeAction) -> Unit,
    private val node: TreeNode,
) : () -> Unit {
    override fun invoke() = onNodeAction(node, NodeAction.CHANGE_TYPE)
}
