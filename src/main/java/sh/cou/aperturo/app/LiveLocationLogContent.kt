/*
 * Draws the live-location log panel from a fix and a note state owned by the caller. Typing writes
 * straight into that state, and the buttons only report through the three callbacks. The class
 * keeps no state of its own, so a new fix needs a new instance because pos is read as given.
 */
package sh.cou.aperturo.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import org.maplibre.android.geometry.LatLng

/** Body of the live-location log panel: current fix, a note field and stop / dismiss / place actions. */
class LiveLocationLogContent(
	private val pos: LatLng?,
	private val note: MutableState<String>,
	private val onStop: () -> Unit,
	private val onDismiss: () -> Unit,
	private val onPlace: (String) -> Unit
) {
	/**
	 * As an operator, the instance can be called like a composable function, for example
	 * content().
	 */
	@Composable
	operator fun invoke() {
		Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
			Text("Live location", style = MaterialTheme.typography.titleMedium)
			Spacer(Modifier.size(6.dp))
			// Shows six decimals, so 52.5200001 appears as 52.520000. A null pos shows the waiting
			// text instead.
			val coordText = if (pos != null) "%.6f, %.6f".format(pos.latitude, pos.longitude) else "Waiting for a fix…"
			Text(coordText, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
			Spacer(Modifier.size(10.dp))
			OutlinedTextField(
				value = note.value,
				onValueChange = { note.value = it },
				modifier = Modifier.fillMaxWidth(),
				placeholder = { Text("Recording…") },
				singleLine = true
			)
			Spacer(Modifier.size(10.dp))
			Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
				TextButton(onClick = onStop) { Text("Stop") }
				// The weighted spacer takes the spare width, which keeps Stop on the left and
				// pushes Cancel and Drop marker to the right.
				Spacer(Modifier.weight(1f))
				TextButton(onClick = onDismiss) { Text("Cancel") }
				// Passes the note text as it stands at click time. The button stays disabled until
				// there is a fix.
				Button(onClick = { onPlace(note.value) }, enabled = pos != null) { Text("Drop marker") }
			}
		}
	}
}
