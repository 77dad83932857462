package sh.cou.aperturo.app

import android.util.Log

/// Renames `docId`'s label in the space. If the rename succeeded, was on the
/// currently open page and the label isn't blank, also writes the label
/// into that page's header text.
internal suspend fun renameNode(model: AppViewModel, docId: String, label: String) {
    try {
        model.session.renameNodeInSpace(docId, label)
    } catch (e: Throwable) {
        Log.e("Aperturo", "renameNode failed", e)
        model._spacesError.value = "Rename: ${e.message}"
        return
    }

    // Keep the open page's header in step when the rename targeted it.
    if (docId != model._openDocId.value) return
    // A blank label never overwrites the header text.
    if (label.isBlank()) return
    try {
        model.session.setDocHeaderText(label)
    } catch (e: Throwable) {
        Log.e("Aperturo", "setDocHeaderText failed", e)
    }
}
