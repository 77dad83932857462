package sh.cou.aperturo.app

import androidx.compose.runtime.MutableState

internal class DragCancelHandler(
    private val draggingIdDelegate: MutableState<String?>,
    private val dropTargetDelegate: MutableState<DropPlacement?>,
) : () -> Unit {
    /**
     * Cancel clears drag state without requesting any move.
     */
    override fun invoke() {
        draggingIdDelegate.value = null
        dropTargetDelegate.value = null
    }
}
