/*
 * Lists the saved servers from the view model's servers flow and lets the user pick one, delete
 * one, or add a new address. The flow is collected with lifecycle awareness, so the list updates
 * only while the screen is at least started. Adding runs vm.addServer in a coroutine tied to this
 * composition. The code treats a null result as success and any string as the message to show. A
 * probing flag disables the button while that call runs, so one address cannot be submitted twice.
 */
package sh.cou.aperturo.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch

/** The saved servers: pick one to sign in, remove one, or add one by its address. */
@Composable
fun ServerListScreen(vm: AppViewModel) {
    val servers by vm.servers.collectAsStateWithLifecycle()
    // The scope belongs to this screen's composition, so an add still in flight ends if the screen
    // leaves.
    val scope = rememberCoroutineScope()
    var url by remember { mutableStateOf("") }
    // The message from the last failed add; null hides the error line.
    var error by remember { mutableStateOf<String?>(null) }
    // True from the click until addServer returns; it drives both the button's enabled state and
    // its label.
    var probing by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Servers", style = MaterialTheme.typography.headlineSmall)
        // The hint appears only for an empty list; rows follow in the flow's order.
        if (servers.isEmpty()) {
            Text(
                "No servers yet. Add one by its address.",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        servers.forEach { server ->
            Row(
                modifier = Modifier.fillMaxWidth().clickable { vm.selectServer(server) }.padding(vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    // Falls back to the url when name is null, so every row has a title; the url
                    // is also repeated on the second line.
                    Text(server.name ?: server.url, style = MaterialTheme.typography.titleMedium)
                    Text(server.url, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                // Removal goes straight to the view model, with no confirmation step.
                IconButton(onClick = { vm.removeServer(server) }) {
                    Icon(Icons.Default.Delete, contentDescription = "Remove ${server.name ?: server.url}")
                }
            }
        }
        // Editing also clears any shown error, so a message only ever refers to the last attempt.
        OutlinedTextField(
            value = url,
            onValueChange = { url = it; error = null },
            label = { Text("Server address") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
            modifier = Modifier.fillMaxWidth(),
        )
        error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
        // probing is set before the launch, so the button is disabled in the same frame as the
        // tap.
        Button(
            onClick = {
                probing = true
                scope.launch {
                    // The result replaces any earlier error, and null hides the message.
                    error = vm.addServer(url)
                    // The field is cleared only on success, so a rejected address stays in place
                    // to be corrected.
                    if (error == null) url = ""
                    // Reset after either outcome, which enables the button again when the field is
                    // not blank.
                    probing = false
                }
            },
            enabled = url.isNotBlank() && !probing,
            modifier = Modifier.fillMaxWidth(),
        ) { Text(if (probing) "Checking…" else "Add server") }
    }
}
