package sh.cou.aperturo.app

import androidx.compose.material3.DrawerState

/**
 * Returns only after the close animation ends, unless the call is cancelled first.
 */
private suspend fun closeDrawer(drawerState: DrawerState) {
    drawerState.close()
}
