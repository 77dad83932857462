package sh.cou.aperturo.app

import android.util.Log

import uniffi.apertura_ffi.ConnectionDto

/** Side effects of [onConnectionChanged]: publish the state, refresh spaces once per live session and load the theme override. */
    internal suspend fun AppViewModel.onConnectionChangedJob(state: ConnectionDto) {
        _connection.value = state
        // Offline counts as active, so a Connected to Offline switch neither re-pulls spaces nor
        // clears the theme.
        val active = state is ConnectionDto.Connected || state is ConnectionDto.Offline
        if (active && !spacesRefreshedForSession) {
            // Live session (`Connected` or `Offline`): re-pull spaces exactly once per session.
            spacesRefreshedForSession = true
            // A failure is only logged and the flag stays set, so there is no retry until the
            // state goes inactive.
            runCatching { session.refreshSpaces() }
                .onFailure { Log.e("Aperturo", "refreshSpaces (on connect) failed", it) }
            // Load the theme override for this identity, or clear it if there is none.
            _themeOverride.value = identityKey()?.let { prefs.loadThemeOverride(it) }
        } else if (!active) {
            spacesRefreshedForSession = false // ready to re-pull on the next live conn
            _themeOverride.value = null
        }
    }
