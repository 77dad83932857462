/*
 * Renders the sign-in screen for a saved server, and the spinner screen shown while connecting.
 * ConnectScreen shows a section for each sign-in method the server reports: a password form, a key
 * sign-in with a display name, and an anonymous option. QR sign-in and a way back to the server
 * list are always present. Every button only forwards to an AppViewModel call, and the outcome
 * comes back as a different screen or as a new error. ConnectingScreen holds no state and shows
 * the URL with the given stage text.
 */
package sh.cou.aperturo.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Sign-in to [server] by the methods it supports; [error] is the reason the last attempt failed.
 */
@Composable
fun ConnectScreen(vm: AppViewModel, server: SavedServer, error: String?) {
    // rememberSaveable keeps the typed fields when the screen is re-created, for example on
    // rotation.
    var username by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var displayName by rememberSaveable { mutableStateOf("") }
    // Returns the callback used by the QR button below; it is set up here whatever methods the
    // server supports.
    val scanQr = rememberQrSignInLauncher(vm)

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // A server without a name is titled by its URL, which then also shows in the line below.
        Text(server.name ?: server.url, style = MaterialTheme.typography.headlineSmall)
        Text(server.url, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // Each method's section appears only when the server reports that method; with none
        // reported, only QR and the way back remain, plus anonymous if allowed.
        if (server.supports("password")) {
            OutlinedTextField(
                value = username, onValueChange = { username = it }, label = { Text("Username") },
                singleLine = true, modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = password, onValueChange = { password = it }, label = { Text("Password") },
                singleLine = true, visualTransformation = PasswordVisualTransformation(),
                modifier = Modifier.fillMaxWidth(),
            )
            // The username is trimmed but the password is passed exactly as typed, so its spaces
            // count. The button is not disabled for empty fields.
            Button(onClick = { vm.signInWithPassword(username.trim(), password) }, modifier = Modifier.fillMaxWidth()) {
                Text("Sign in")
            }
        }
        if (server.supports("crypto")) {
            OutlinedTextField(
                value = displayName, onValueChange = { displayName = it }, label = { Text("Display name") },
                singleLine = true, modifier = Modifier.fillMaxWidth(),
            )
            // The trimmed display name may be empty; the button does not check it.
            Button(onClick = { vm.signInWithCrypto(displayName.trim()) }, modifier = Modifier.fillMaxWidth()) {
                Text("Sign in with key")
            }
        }
        if (server.anonymousAllowed) {
            OutlinedButton(onClick = { vm.signInAnonymously() }, modifier = Modifier.fillMaxWidth()) {
                Text("Continue without an account")
            }
        }
        OutlinedButton(onClick = scanQr, modifier = Modifier.fillMaxWidth()) { Text("Sign in with QR") }
        // Clearing the selected server leaves this screen for the server list.
        TextButton(onClick = { vm.selectServer(null) }) { Text("Back to servers") }
    }
}

/** Shown while a connection is being made and no cached spaces can be shown. */
@Composable
fun ConnectingScreen(serverUrl: String, stage: String) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator()
        Text("Connecting to $serverUrl", style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
        Text(stage, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
