package sh.cou.aperturo.app

import androidx.compose.material3.DrawerState

/**
 * Must run in a coroutine because DrawerState.close suspends during the animation.
 */
private suspend fun closeDrawer(drawerState: DrawerState) {
    drawerState.close()
}
