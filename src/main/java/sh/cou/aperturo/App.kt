package sh.cou.aperturo

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import sh.cou.aperturo.app.AppViewModel
import sh.cou.aperturo.app.RootScreen

/** The app's content: one [AppViewModel] for the activity, routed by [RootScreen]. */
@Composable
fun App() {
    val vm: AppViewModel = viewModel()
    RootScreen(vm)
}
