package sh.cou.aperturo.app

internal suspend fun AppViewModel.closeTopSlideoverJob(restore: String?) {
        // A non-null restore reopens that doc; null leaves no doc open.
        if (restore != null) {
            openDocAndLoad(restore)
        } else {
            drainOpenDoc()
            runCatching { session.closeDoc() } // best-effort: drop the open doc on pop
            clearOpenDocState()
        }
    }
