package sh.cou.aperturo.app

import android.view.WindowManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.view.WindowCompat

/** When hosted in a dialog, makes its window resize for the soft keyboard and draw edge to edge. */
@Composable
fun SheetImeFix() {
    val view = LocalView.current
    SideEffect {
        // Outside a dialog the parent is not a DialogWindowProvider, so nothing changes.
        // SideEffect reapplies both settings after every successful recomposition.
        val dialogWindow = (view.parent as? DialogWindowProvider)?.window ?: return@SideEffect
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        WindowCompat.setDecorFitsSystemWindows(dialogWindow, false)
    }
}
