package sh.cou.aperturo.app

import androidx.compose.material3.DrawerState

/**
 * File-private top-level function, so each file can keep its own closeDrawer.
 */
private suspend fun closeDrawer(drawerState: DrawerState) {
    drawerState.close()
}
