package sh.cou.aperturo.app

/** Side effects of [logout]: end the session, forget the stored token and clear the space state. */
internal suspend fun AppViewModel.logoutJob(server: String?, user: String?) {
        // A failed logout is ignored, so the local token and state still get cleared.
        runCatching { session.logout() }
        if (server != null && user != null) secure.deleteToken(server, user)
        secure.clearLast()
        _spaces.value = emptyList()
        clearOpenSpace()
    }
