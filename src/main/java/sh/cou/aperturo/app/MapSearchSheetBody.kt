/*
 * Renders a place-search sheet: a single-line query field, a height-capped scrolling list of
 * results shown as radio rows, and Cancel and Place buttons. All state lives in caller-owned
 * MutableState objects. This composable writes only query, on each keystroke, and selected, on a
 * pick; searching and results are only read, so they must be filled elsewhere. Picking a row sets
 * selected and calls onPick straight away, while Place appears only after a pick and passes the
 * selected hit's coordinates and name to onPlace.
 */
package sh.cou.aperturo.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun MapSearchSheetBody(
    query: MutableState<String>,
    searching: MutableState<Boolean>,
    results: MutableState<List<MapSearchSheetHit>>,
    selected: MutableState<MapSearchSheetHit?>,
    geocoderAvailable: Boolean,
    onPick: (Double, Double, String) -> Unit,
    onPlace: (Double, Double, String) -> Unit,
    onDismiss: () -> Unit
) {
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(text = "Search a place", style = MaterialTheme.typography.titleMedium)
        Spacer(modifier = Modifier.size(8.dp))
        OutlinedTextField(
            value = query.value,
            onValueChange = { query.value = it },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("Address or place name") },
            trailingIcon = {
                if (searching.value) {
                    // The spinner shows only while searching is true, and the slot is empty
                    // otherwise.
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                }
            },
            singleLine = true
        )
        // The warning does not disable anything: the field stays editable and the list still shows
        // whatever results holds.
        if (!geocoderAvailable) {
            Spacer(modifier = Modifier.size(6.dp))
            Text(text = "Geocoder unavailable on this device.", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.error)
        }
        Spacer(modifier = Modifier.size(8.dp))
        // Caps the list at 220 dp and scrolls beyond that, so a long result set does not push the
        // buttons down.
        LazyColumn(modifier = Modifier.heightIn(max = 220.dp)) {
            // With key set to null, rows are identified by their position in the list.
            items(results.value, key = null) { hit ->
                Row(modifier = Modifier.fillMaxWidth().clickable { selected.value = hit; onPick(hit.lat, hit.lng, hit.name) }.padding(vertical = 6.dp), verticalAlignment = Alignment.Top) {
                    // Selection is matched by name only, so two hits both named "Springfield" at
                    // different coordinates would both show as checked.
                    RadioButton(selected = selected.value?.name == hit.name, onClick = { selected.value = hit; onPick(hit.lat, hit.lng, hit.name) })
                    Text(text = hit.name, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.padding(start = 8.dp))
                }
            }
        }
        Spacer(modifier = Modifier.size(8.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
            TextButton(onClick = onDismiss) { Text("Cancel") }
            // Reading the value once into a local lets the Place click lambda capture a non-null
            // hit.
            val sel = selected.value
            if (sel != null) {
                Button(onClick = { onPlace(sel.lat, sel.lng, sel.name) }) { Text("Place") }
            }
        }
    }
}
