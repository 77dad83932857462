package sh.cou.aperturo.app

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import sh.cou.aperturo.design.AccentPalette
import sh.cou.aperturo.design.AppFonts
import sh.cou.aperturo.design.AppTheme
import sh.cou.aperturo.design.IdentityPalette
import sh.cou.aperturo.ui.theme.AperturoTheme
import uniffi.apertura_ffi.ConnectionDto
import uniffi.apertura_ffi.SessionInfo

// --- Surface identity ---
// A surface colour is derived from the public key when there is one; the
// username accent (AccentPalette) is only the fallback for keyless identities.

/** Identity-derived surface colour ARGB, or null pre-connect. */
fun identityAccent(publicKey: String?, username: String?): Int? = when {
    // A non-empty public key always wins over the username. Only the primary (first) name of the
    // derived pair feeds the accent.
    !publicKey.isNullOrEmpty() -> IdentityPalette.accent(IdentityPalette.derive(publicKey).first)
    !username.isNullOrEmpty() -> AccentPalette.accent(username)
    else -> null
}

/**
 * Identity-derived chrome theme (primary, neutral): derived from the public key
 * when present, else the curated theme matching the username's primary name
 * (falling back to a neutral picked by the username index). Null pre-connect.
 */
fun identityTheme(publicKey: String?, username: String?): Pair<String, String>? = when {
    !publicKey.isNullOrEmpty() -> IdentityPalette.derive(publicKey)
    !username.isNullOrEmpty() -> {
        // For keyless identities the primary comes from the username. A curated theme with that
        // primary supplies its matching neutral.
        val name = AccentPalette.primaryName(username)
        // Modulo wraps the username index into the neutrals list, so any index picks a neutral. An
        // empty neutrals list would make this throw, so it needs at least one entry.
        val neutral = IdentityPalette.curatedThemes.firstOrNull { it.first == name }?.second
            ?: IdentityPalette.neutrals[AccentPalette.index(username) % IdentityPalette.neutrals.size]
        name to neutral
    }
    else -> null
}

/**
 * Root router: picks the screen for the current connection state, with an
 * offline dot or a connecting banner above it.
 */
@Composable
fun RootScreen(vm: AppViewModel) {
    val connection by vm.connection.collectAsStateWithLifecycle()
    val selectedServer by vm.selectedServer.collectAsStateWithLifecycle()
    val online by vm.online.collectAsStateWithLifecycle()
    val spaces by vm.spaces.collectAsStateWithLifecycle()
    val appFont by vm.appFont.collectAsStateWithLifecycle()

    // Keyed on Unit, bootstrap runs once each time RootScreen enters composition, not on
    // recomposition.
    LaunchedEffect(Unit) { vm.bootstrap() }

    // Offline indicator: only when there is a session to fall back to, and
    // either the connection is Offline or the connectivity flag is down.
    val hasSession = connection is ConnectionDto.Connected || connection is ConnectionDto.Offline
    // A Connected session still gets the dot when the connectivity flag is down. Connecting,
    // Disconnected and Failed never show it, so it never appears together with the connecting
    // banner.
    val showOfflineBanner = hasSession && (connection is ConnectionDto.Offline || !online)

    // Non-blocking "Connecting…" banner, shown during a reconnect only while
    // cached spaces are rendered underneath.
    val showConnectingBanner = connection is ConnectionDto.Connecting && spaces.isNotEmpty()

    // Chrome theme: the explicit override ([AppViewModel.themeOverride]), else
    // derived from the session identity, else the canonical DEFAULT.
    val themeOverride by vm.themeOverride.collectAsStateWithLifecycle()
    // Offline keeps the last session's info, so the identity theme survives a transport drop
    // instead of reverting to DEFAULT.
    val info: SessionInfo? = when (val c = connection) {
        is ConnectionDto.Connected -> c.info
        is ConnectionDto.Offline -> c.info
        else -> null
    }
    // Precedence runs override, then identity, then DEFAULT. Session info exists only for
    // Connected or Offline, so without an override every other state uses DEFAULT.
    val theme = themeOverride
        ?: info?.let { identityTheme(it.publicKey, it.username) }
        ?: (AppTheme.DEFAULT.primaryName to AppTheme.DEFAULT.neutralName)

    // First-launch welcome; dismissing it marks onboarding as seen.
    var showWelcome by remember { mutableStateOf(!vm.onboardingSeen()) }

    AperturoTheme(
        primaryName = theme.first,
        neutralName = theme.second,
        appFont = AppFonts.family(appFont),
    ) {
    // Full-size surface so the theme's surface colour fills the screen.
    Surface(modifier = Modifier.fillMaxSize()) {
    // The Box stacks its children, so the welcome overlay, declared after the Column, draws above
    // the banners and screens.
    Box(modifier = Modifier.fillMaxSize()) {
    Column(
        modifier = Modifier.safeDrawingPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Offline feedback: a small dot pinned top-right, no text label.
        if (showOfflineBanner) {
            // Arrangement.End pushes the dot to the right edge of the full-width row. The 14 dp
            // end padding keeps it off the edge.
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top,
            ) {
                OfflineDot(Modifier.padding(end = 14.dp))
            }
        } else if (showConnectingBanner) {
            // Shown only while Connecting with cached spaces, which is exactly when SpacesShell is
            // rendered underneath.
            ConnectingBanner()
        }

        // Crossfade between screens on the connection state.
        Crossfade(targetState = connection, animationSpec = tween(180), label = "root") { state ->
            when (state) {
                // A selected server shows its connect screen; none selected →
                // the server list.
                is ConnectionDto.Disconnected -> selectedServer?.let { ConnectScreen(vm, it, null) }
                    ?: ServerListScreen(vm)
                // A failed connect goes back to that server's connect screen,
                // carrying the error.
                is ConnectionDto.Failed -> selectedServer?.let { ConnectScreen(vm, it, state.error) }
                    ?: ServerListScreen(vm)
                // Cached spaces are rendered while the (re)sync runs; with none
                // cached, the connecting screen is shown.
                is ConnectionDto.Connecting -> if (spaces.isNotEmpty()) SpacesShell(vm) else ConnectingScreen(state.serverUrl, state.stage)
                is ConnectionDto.Connected -> SpacesShell(vm)
                // Transport down: keep the cached shell.
                is ConnectionDto.Offline -> SpacesShell(vm)
            }
        }
    }

    // Welcome overlay drawn above the shell.
    if (showWelcome) {
        // Persisting the flag alone won't hide the overlay, because showWelcome read
        // onboardingSeen only once. The local state must be cleared too.
        WelcomeOverlay(onDone = {
            vm.markOnboardingSeen()
            showWelcome = false
        })
    }
    }
    }
    }
}

/** Small amber "disconnected" dot. */
@Composable
private fun OfflineDot(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .size(10.dp)
            .clip(CircleShape)
            .background(Color(0xFFF59E0B))
            .border(0.5.dp, Color.Black.copy(alpha = 0.18f), CircleShape),
    )
}

/** Dark "Connecting…" banner shown over the cached spaces while a
 *  reconnect's (re)sync runs. */
@Composable
private fun ConnectingBanner() {
    Text(
        "Connecting…",
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFF3A3A40))
            .padding(vertical = 5.dp),
        color = Color.White,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.labelMedium,
    )
}
