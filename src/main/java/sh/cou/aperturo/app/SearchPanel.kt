/*
 * Shows a full-screen dialog where typed text is searched through the view model, with each hit
 * listed by its label and, when it differs, a snippet. The query lives in local state, and every
 * change to it relaunches a LaunchedEffect that replaces the hit list; a still-running earlier
 * effect is cancelled. Tapping a hit passes it to openSearchHit and then closes the panel through
 * onClose. The back button and dismissing the dialog use the same onClose.
 */
package sh.cou.aperturo.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import sh.cou.aperturo.design.LocalAppTheme
import uniffi.apertura_ffi.SearchHitDto

/** Search over the pages, full screen: a query, its hits with their snippet; a tap opens the hit's page. */
@Composable
internal fun SearchPanel(vm: AppViewModel, onClose: () -> Unit) {
    val appTheme = LocalAppTheme.current
    // Kept exactly as typed, spaces included, so the field shows the raw text; trimming happens
    // only when the search runs.
    var query by remember { mutableStateOf("") }
    // Starts empty and is reset whenever the panel leaves composition.
    var hits by remember { mutableStateOf<List<SearchHitDto>>(emptyList()) }
    // Keyed on the raw query, so each keystroke restarts the effect. A blank query such as "   "
    // clears the list without calling searchDocs; "  foo " is searched as "foo".
    LaunchedEffect(query) { hits = if (query.isBlank()) emptyList() else vm.searchDocs(query.trim()) }

    // Turning off usePlatformDefaultWidth lets the Surface fill the whole screen instead of the
    // platform's narrower dialog width.
    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxSize(), color = appTheme.background) {
            Column {
                // The top bar puts the back button and the field in one row, and the field's
                // weight gives it all the remaining width.
                Row(Modifier.fillMaxWidth().background(appTheme.surfaceElevated), verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = onClose) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Close search") }
                    OutlinedTextField(
                        value = query, onValueChange = { query = it }, label = { Text("Search pages") },
                        singleLine = true, modifier = Modifier.weight(1f).padding(end = 8.dp, bottom = 8.dp),
                    )
                }
                LazyColumn(Modifier.fillMaxSize()) {
                    // Rows are keyed by docId, so the docIds in one result list must be unique:
                    // LazyColumn rejects duplicate keys.
                    items(hits, key = { it.docId }) { hit ->
                        Column(
                            Modifier.fillMaxWidth()
                                .clickable { vm.openSearchHit(hit); onClose() }
                                .padding(horizontal = 16.dp, vertical = 8.dp),
                        ) {
                            // The label is always shown; the snippet below it is optional.
                            Text(hit.label, color = appTheme.textPrimary)
                            // A hit on its label alone has the label as its snippet.
                            if (hit.snippet != hit.label) {
                                // The snippet is capped at two lines and ends in an ellipsis when
                                // it is longer.
                                Text(hit.snippet, style = MaterialTheme.typography.bodySmall, color = appTheme.textSecondary,
                                    maxLines = 2, overflow = TextOverflow.Ellipsis)
                            }
                        }
                    }
                }
            }
        }
    }
}
