/*
 * Opens the given Compose drawer, suspending the caller until DrawerState.open returns.
 */
package sh.cou.aperturo.app

import androidx.compose.material3.DrawerState

private suspend fun openDrawer(drawerState: DrawerState) {
    drawerState.open()
}
