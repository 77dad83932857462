/*
 * A callable that closes a menu by setting its shared flag to false.
 */
package sh.cou.aperturo.app

import androidx.compose.runtime.MutableState

internal class MenuDismissAction(val menuState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        menuState.value = false
    }
}
