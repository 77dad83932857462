package sh.cou.aperturo.app

import androidx.compose.material3.DrawerState

/**
 * Suspends until the drawer settles closed. An interrupting animation cancels this call.
 */
private suspend fun closeDrawer(drawerState: DrawerState) {
    drawerState.close()
}
