/*
 * Shows a menu icon button that opens the navigation drawer. The click launches the suspending
 * drawerState.open() in the caller's scope, because onClick cannot suspend itself.
 */
package sh.cou.aperturo.app

import androidx.compose.material3.DrawerState
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import sh.cou.aperturo.R

@Composable
internal fun SpacesShellDrawerButton(
    scope: CoroutineScope,
    drawerState: DrawerState,
) {
    IconButton(
        onClick = { scope.launch { drawerState.open() } },
        content = { Icon(painter = painterResource(R.drawable.ic_menu), contentDescription = "Open drawer") },
    )
}
