package sh.cou.aperturo.app

/** Reconciles the open page after its content changed. */
internal suspend fun reconcileDocContent(model: AppViewModel) = model.reconcile()
