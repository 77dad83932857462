package sh.cou.aperturo.app

import sh.cou.aperturo.editor.EditOp

/**
 * Apply a single op taken from the op pump.
 */
internal suspend fun AppViewModel.applyPendingOp(op: EditOp) {
  // Exceptions from applyOp are not caught here; they reach the caller.
  applyOp(op)
}
