package sh.cou.aperturo.app

/**
 * The "Resync now" body: re-fetch the space list, then re-open the given space if there is one.
 * A failure in either step is swallowed so the other still runs.
 */
internal suspend fun AppViewModel.resyncNowBody(space: String?) {
  runCatching { session.refreshSpaces() }
  // With a null space, only the list refresh happens.
  if (space != null) runCatching { session.openSpace(space) }
}
