/*
 * Two pairing flows built on a QR code. One mints a sign-in payload through the view model and
 * shows it as a QR image in a dialog. The other opens a barcode scanner and hands the scanned text
 * back to the view model to sign in. The dialog keeps two state values, `payload` and `failed`,
 * set by a one-shot effect, and they choose between the QR, an error message and a spinner. The
 * launcher is returned as a lambda the caller invokes, and the sign-in outcome arrives later
 * through `onDone`.
 */
package sh.cou.aperturo.app

import android.graphics.Bitmap
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import kotlinx.coroutines.launch

/** Renders [content] as a QR-code [Bitmap] (null when it can't be encoded). */
private fun qrBitmap(content: String, size: Int = 640): Bitmap? =
    runCatching { BarcodeEncoder().encodeBitmap(content, BarcodeFormat.QR_CODE, size, size) }
        .getOrNull()

/**
 * "Pair a device" — mints a sign-in pairing payload and shows it as a QR code for another
 * device to scan.
 */
@Composable
fun PairDeviceDialog(vm: AppViewModel, onDismiss: () -> Unit) {
    // null = still minting; non-null = the pairing payload to encode as a QR.
    var payload by remember { mutableStateOf<String?>(null) }
    // Set only when minting returns null, so a failure is told apart from minting still being in
    // progress.
    var failed by remember { mutableStateOf(false) }

    // Keyed on Unit, so the payload is minted once when the dialog enters composition and
    // recompositions don't mint a new one. The coroutine is cancelled if the dialog leaves
    // composition first.
    LaunchedEffect(Unit) {
        val minted = vm.mintPairingPayload()
        if (minted != null) payload = minted else failed = true
    }

    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(22.dp), color = MaterialTheme.colorScheme.surface) {
            Column(
                modifier = Modifier
                    .padding(24.dp)
                    .fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                Text(
                    "Pair a device",
                    style = MaterialTheme.typography.titleLarge,
                )

                // Copied into a local so the delegated state can be smart-cast to non-null inside
                // the branch.
                val p = payload
                if (p != null) {
                    // Keyed on the payload, so the bitmap is encoded only when the payload
                    // changes, not on every recomposition. If encoding fails, the image is skipped
                    // but the instructions below still show.
                    val bmp = remember(p) { qrBitmap(p) }
                    if (bmp != null) {
                        // The white background and inner padding keep a light margin around the
                        // code whatever the theme's surface colour.
                        Image(
                            bitmap = bmp.asImageBitmap(),
                            contentDescription = "Pairing QR code",
                            modifier = Modifier
                                .size(248.dp)
                                .clip(RoundedCornerShape(14.dp))
                                .background(Color.White)
                                .padding(12.dp),
                        )
                    }
                    Text(
                        "On your other device, choose “Sign in with QR” and point it here. " +
                            "The code signs that device in as you.",
                        style = MaterialTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Text(
                        "Expires in a few minutes — keep it private.",
                        style = MaterialTheme.typography.labelMedium,
                        textAlign = TextAlign.Center,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                } else if (failed) {
                    // Reached when `mintPairingPayload` returned null.
                    Text(
                        "Couldn't create a code. Pairing needs a key-based session — sign in with your key first.",
                        style = MaterialTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                } else {
                    // Shown while neither `payload` nor `failed` has been set, meaning minting is
                    // still running.
                    Spacer(Modifier.height(8.dp))
                    CircularProgressIndicator()
                    Spacer(Modifier.height(8.dp))
                }

                // Available in all three states. Tapping outside the dialog also calls
                // `onDismiss`.
                TextButton(onClick = onDismiss) { Text("Close") }
            }
        }
    }
}

/**
 * Opens the zxing-android-embedded barcode scanner to sign this device in from a pairing QR
 * shown on another device.
 */
@Composable
fun rememberQrSignInLauncher(vm: AppViewModel, onDone: (ok: Boolean) -> Unit = {}): () -> Unit {
    // The sign-in coroutine is tied to this composition. If the caller leaves composition before
    // sign-in finishes, the coroutine is cancelled and `onDone` may never be called.
    val scope = rememberCoroutineScope()
    // The launcher must be registered during composition, which is why this is a composable that
    // returns a trigger instead of starting the scan itself.
    val launcher = rememberLauncherForActivityResult(ScanContract()) { result ->
        val code = result.contents
        // The scanner returns null contents when the user backs out without scanning.
        if (code == null) {
            onDone(false) // scan cancelled
        } else {
            // `onDone` receives the Boolean that `signInWithPairing` returns.
            scope.launch { onDone(vm.signInWithPairing(code)) }
        }
    }
    // Nothing is scanned until the caller invokes this lambda, for example from a button click.
    return {
        launcher.launch(
            ScanOptions().apply {
                // Only QR codes are decoded, so other barcode types in view are ignored.
                setDesiredBarcodeFormats(ScanOptions.QR_CODE)
                setPrompt("Scan the pairing QR from your other device")
                setBeepEnabled(false)
                // Unlocking orientation lets the scanner screen rotate with the device.
                setOrientationLocked(false)
            },
        )
    }
}
