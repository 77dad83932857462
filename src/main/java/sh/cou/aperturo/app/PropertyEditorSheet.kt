package sh.cou.aperturo.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import sh.cou.aperturo.design.LucideGlyph

/**
 * Bottom sheet editing one property of a page: the icon suggestions for ICON, then one typed
 * editor per meta key the kind owns (the keys its clear patch nulls). Each edit is sent as a
 * one-key patch through [onWrite]; Remove clears the property and closes the sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun PropertyEditorSheet(
    kind: PropertyKind,
    meta: JsonObject,
    onWrite: (JsonObject) -> Unit,
    onClear: () -> Unit,
    onDismiss: () -> Unit,
) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(Modifier.fillMaxWidth().padding(start = 20.dp, end = 20.dp, bottom = 24.dp)) {
            Text(kind.label, style = MaterialTheme.typography.titleMedium)
            if (kind == PropertyKind.ICON) {
                FlowRow(Modifier.padding(vertical = 8.dp)) {
                    ICON_SUGGESTIONS.forEach { name ->
                        Box(
                            Modifier.clip(RoundedCornerShape(8.dp))
                                .clickable { onWrite(buildJsonObject { put("icon", name) }) }
                                .padding(8.dp),
                        ) {
                            LucideGlyph(
                                name,
                                if (meta.str("icon") == name) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                                22.dp,
                            )
                        }
                    }
                }
            }
            kind.clearPatch().keys.forEach { key ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        humanizeKey(key),
                        Modifier.width(110.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    TableMetaCell(key, meta[key], 200.dp, 44.dp) { value -> onWrite(buildJsonObject { put(key, value) }) }
                }
            }
            TextButton(onClick = { onClear(); onDismiss() }) { Text("Remove") }
        }
    }
}
