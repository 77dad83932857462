/*
 * Picks the top-bar content from the open document's page type, showing a compact view-mode toggle
 * for renderable types and otherwise the space label.
 */
package sh.cou.aperturo.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import uniffi.apertura_ffi.TreeNode

/** Top-bar title: doc mode toggle when the open document has a renderer, otherwise the space label. */
@Composable
internal fun SpacesShellTitle(
    vm: AppViewModel,
    openSpaceLabel: String?,
    mainDocId: State<String?>,
    tree: State<List<TreeNode>>,
) {
    val docId = mainDocId.value
    // Null when no document is open or when the id is not found in the current tree.
    val node = docId?.let { id -> tree.value.find { it.id == id } }
    val docTypeHint by vm.openDocTypeHint.collectAsStateWithLifecycle()
    // The tree node's pageType takes precedence, and the view model's type hint fills in when no
    // node matches.
    val effectiveType = node?.pageType ?: docTypeHint
    if (mainDocId.value != null && hasRenderer(effectiveType)) {
        val mode by vm.docViewMode.collectAsStateWithLifecycle()
        DocModeToggleCompact(
            mode = mode,
            onModeChange = { vm.setDocViewMode(it) },
            icon = PageType.from(effectiveType).icon,
        )
    } else {
        // Uses the fixed app name when openSpaceLabel is null.
        Text(
            openSpaceLabel ?: "Aperturo",
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
