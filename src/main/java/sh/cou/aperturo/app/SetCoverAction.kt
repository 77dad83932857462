package sh.cou.aperturo.app

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import uniffi.apertura_ffi.TreeNode

internal class SetCoverAction(
    private val tile: TreeNode,
    private val picker: ManagedActivityResultLauncher<String, Uri?>,
    private val menuState: MutableState<Boolean>,
    private val coverTargetId: MutableState<String?>,
) : () -> Unit {
    /**
     * Closes the menu, records the tile the picked image is for, then opens the image picker.
     */
    override fun invoke() {
        menuState.value = false
        coverTargetId.value = tile.id
        picker.launch("image/*")
    }
}
