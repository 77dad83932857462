package sh.cou.aperturo.app

import androidx.compose.material3.DrawerState

/**
 * Private to this file, so the same-named functions in other files don't clash.
 */
private suspend fun closeDrawer(drawerState: DrawerState) {
    drawerState.close()
}
