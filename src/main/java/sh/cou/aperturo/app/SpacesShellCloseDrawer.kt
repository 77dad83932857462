package sh.cou.aperturo.app

import androidx.compose.material3.DrawerState

/**
 * Private to this file, so the same-named functions in other files don't clash.
 * File-private top-level function, so each file can keep its own closeDrawer.
 * Suspends until the drawer settles closed. An interrupting animation cancels this call.
 * Must run in a coroutine because DrawerState.close suspends during the animation.
 * Returns only after the close animation ends, unless the call is cancelled first.
 */
private suspend fun closeDrawer(drawerState: DrawerState) {
    drawerState.close()
}
