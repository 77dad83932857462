/*
 * Clears the dragged row id and the hovered drop target when a drag is cancelled, without moving
 * anything.
 */
package sh.cou.aperturo.app

import androidx.compose.runtime.MutableState

internal class DragCancelHandler(
    private val draggingId: MutableState<String?>,
    private val dropTarget: MutableState<DropPlacement?>,
) : () -> Unit {
    override fun invoke() {
        draggingId.value = null
        dropTarget.value = null
    }
}
