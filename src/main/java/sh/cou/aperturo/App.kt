package sh.cou.aperturo

import android.app.Application
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import sh.cou.aperturo.app.AppViewModel
import sh.cou.aperturo.app.RootScreen

/** The app's content: one [AppViewModel] for the activity, routed by [RootScreen]. */
@Composable
fun App() {
    // Built with this app's Application (the default factory keeps the first one it saw in a static).
    val app = LocalContext.current.applicationContext as Application
    val vm: AppViewModel = viewModel { AppViewModel(app) }
    RootScreen(vm)
}
