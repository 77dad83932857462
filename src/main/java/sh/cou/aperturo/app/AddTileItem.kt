package sh.cou.aperturo.app

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

// Trailing grid item that appends a new tile to the document.
@Composable
internal fun LazyGridItemScope.AddTileItem(vm: AppViewModel, docId: String) {
    // Appended under docId with the fixed name "New tile".
    AddButton("Add tile") { vm.createChildInline(docId, "New tile") }
}
