/*
 * Renders a page's header and its row of property chips in Compose. PageHeader puts a page-type
 * dropdown beside a title that switches between read-only text and a focused text field. The
 * dropdown calls the view model only when a different type is picked, and the title field reports
 * a trimmed, changed title on Done or on focus loss. PropertiesBar parses the node's metaJson when
 * that text changes, shows one chip per present property kind and then an add chip, and sends
 * every edit, move, add and removal as a JSON string through vm.setNodeMeta. The kind being edited
 * is held in local state, so adding a property opens its editor sheet straight away.
 */
package sh.cou.aperturo.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import sh.cou.aperturo.design.AccentPalette
import sh.cou.aperturo.design.IconView
import sh.cou.aperturo.design.LucideGlyph
import uniffi.apertura_ffi.TreeNode

/**
 * The page header
 *     PageHeader   page-type icon + editable title
 * and its PropertiesBar
 *     PropertiesBar   chip row, add-property menu and editor sheet
 */

private val HEADER_JSON = Json { ignoreUnknownKeys = true }

// Node accent: its "color" hex if it parses, otherwise the palette fallback
// for its id.
private fun TreeNode.accent(): Int =
    color?.let { c -> runCatching { android.graphics.Color.parseColor(c) }.getOrNull() }
        ?: AccentPalette.accent(id)

/**
 * Null text, invalid JSON or JSON whose root is not an object each yield an empty object, so
 * callers never handle a parse failure and treat all three as having no properties.
 */
internal fun TreeNode.metaObj(): JsonObject =
    metaJson?.let { runCatching { HEADER_JSON.parseToJsonElement(it).jsonObject }.getOrNull() }
        ?: JsonObject(emptyMap())

// PageHeader header Row for `node`: the page-type Menu Button plus the
// editable TitleField.
@Composable
fun PageHeader(vm: AppViewModel, node: TreeNode) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 20.dp, end = 20.dp, top = 14.dp, bottom = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PageTypeMenuButton(vm, node)
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the title only the width left after the 34dp icon and 12dp spacer, so a
        // long title wraps or ellipsizes instead of pushing the icon out of the row.
        TitleField(node = node, onCommit = { vm.renameNode(node.id, it) }, modifier = Modifier.weight(1f))
    }
}

// Page-type Menu Button that opens the Menu and changes the page type.
@Composable
private fun PageTypeMenuButton(vm: AppViewModel, node: TreeNode) {
    var expanded by remember { mutableStateOf(false) }
    val current = PageType.from(node.pageType)
    // The outer Box anchors the dropdown to the icon, so the menu opens under the button rather
    // than at the row's start.
    Box {
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(9.dp))
                .clickable { expanded = true },
        ) {
            // A node's own icon takes precedence; the page type's default glyph is used only when
            // node.icon is null.
            val icon = node.icon ?: current.icon
            IconView(
                icon,
                node.label,
                node.accent(),
                34.dp,
                9.dp
            )
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            PageType.entries.forEach { type ->
                DropdownMenuItem(
                    text = { Text(type.label) },
                    onClick = {
                        expanded = false
                        if (type != current) {
                            // Picking the type the page already has only closes the menu; the view
                            // model hears of a change only for a different type, and receives its
                            // raw value.
                            vm.changeNodeType(node.id, type.raw)
                        }
                    },
                    leadingIcon = {
                        LucideGlyph(type.icon, MaterialTheme.colorScheme.onSurfaceVariant, 18.dp)
                    },
                    trailingIcon = {
                        // Marks the page's current type.
                        if (type == current) {
                            LucideGlyph("check", MaterialTheme.colorScheme.primary, 16.dp)
                        }
                    },
                )
            }
        }
    }
}

// Large editable title with commit on Blur and Done.
@Composable
private fun TitleField(node: TreeNode, onCommit: (String) -> Unit, modifier: Modifier = Modifier) {
    // Both editing and draft are keyed by node.id, so moving to another page mid-edit returns to
    // display mode with that page's label rather than carrying the old draft across.
    var editing by remember(node.id) { mutableStateOf(false) }
    var draft by remember(node.id) { mutableStateOf(node.label) }
    val style =
        MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold)
    if (!editing) {
        // Empty or whitespace-only labels show "Untitled" in the muted color; this is display only
        // and the stored label is untouched.
        val text = node.label.ifBlank { "Untitled" }
        val isPlaceholder = node.label.isBlank()
        Text(
            text = text,
            style = style,
            color = if (isPlaceholder) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = modifier.clickable {
                // The draft is refreshed on each entry because remember is keyed only by id, so
                // the initial value could be an older label if the page was renamed elsewhere.
                draft = node.label
                editing = true
            },
        )
    } else {
        val focusRequester = remember { FocusRequester() }
        // The focus callback can report unfocused before the requested focus arrives; hadFocus
        // ignores events until focus has been gained once, so the field does not commit and close
        // the moment it appears.
        var hadFocus by remember(node.id) { mutableStateOf(false) }
        fun commit() {
            // Done and the focus loss that can follow it may both call commit; once editing is
            // false, the later call returns without reporting twice.
            if (!editing) return
            editing = false
            val t = draft.trim()
            // Example: draft "  Notes " against label "Notes" trims to "Notes" and is equal, so
            // nothing is sent; an all-space draft trims to empty and is dropped, keeping the old
            // title. In both cases the field still closes.
            if (t.isNotEmpty() && t != node.label) {
                onCommit(t)
            }
        }
        BasicTextField(
            value = draft,
            onValueChange = { draft = it },
            textStyle = style.copy(color = MaterialTheme.colorScheme.onSurface),
            singleLine = true,
            cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { commit() }),
            modifier = modifier
                .focusRequester(focusRequester)
                .onFocusChanged {
                    if (it.isFocused) {
                        hadFocus = true
                    } else if (hadFocus) {
                        commit()
                    }
                },
        )
        // The else branch leaves composition when editing ends, so this effect runs again on each
        // new entry and puts the cursor in the fresh field.
        LaunchedEffect(Unit) { focusRequester.requestFocus() }
    }
}

// PropertiesBar horizontally scrolling chip Row with the always-last add
// Chip and the value editor Sheet.
@Composable
fun PropertiesBar(vm: AppViewModel, node: TreeNode) {
    // Parsing is cached on the raw metaJson string, so meta is rebuilt only when that text
    // changes, not on every recomposition.
    val meta = remember(node.metaJson) { node.metaObj() }
    // The chip order depends on both the metadata and the page type, so the list is recomputed
    // when either one changes.
    val kinds = remember(node.metaJson, node.pageType) {
        orderedPresentKinds(meta, node.pageType)
    }
    var editing by remember { mutableStateOf<PropertyKind?>(null) }
    var addMenu by remember { mutableStateOf(false) }
    val scroll = rememberScrollState()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(scroll)
            .padding(horizontal = 20.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Each chip callback builds its patch from the current meta and sends the whole result as
        // a string. A move uses -1 or +1 from the chip menu, and if movePropertyPatch returns null
        // nothing is sent.
        kinds.forEach { kind ->
            PropertyChip(
                kind = kind,
                meta = meta,
                onClick = { editing = kind },
                onMove = { dir ->
                    movePropertyPatch(meta, node.pageType, kind, dir)
                        ?.let { patch -> vm.setNodeMeta(node.id, patch.toString()) }
                },
                onClear = { vm.setNodeMeta(node.id, clearPropertyPatch(meta, kind).toString()) },
            )
        }
        // The add chip comes after every kind chip, so it stays last in the scrolling row, and
        // this Box anchors the add menu beneath it.
        Box {
            AddPropertyChip(onClick = { addMenu = true })
            // Adding writes the new property and then sets editing to that kind, so its editor
            // sheet opens at once. The sheet receives the remembered meta, which is replaced only
            // when node.metaJson changes.
            AddPropertyMenu(
                expanded = addMenu,
                meta = meta,
                pageType = node.pageType,
                onDismiss = { addMenu = false },
                onAdd = { kind ->
                    addMenu = false
                    vm.setNodeMeta(node.id, addPropertyPatch(meta, kind).toString())
                    editing = kind
                },
            )
        }
    }
    // The sheet sits outside the scrolling Row, so it does not scroll with the chips. Writes and
    // clears go through setNodeMeta, and dismissing only resets editing to null.
    editing?.let { kind ->
        PropertyEditorSheet(
            kind = kind,
            meta = meta,
            onWrite = { patch -> vm.setNodeMeta(node.id, patch.toString()) },
            onClear = { vm.setNodeMeta(node.id, clearPropertyPatch(meta, kind).toString()) },
            onDismiss = { editing = null },
        )
    }
}

// PropertyChip tappable, long-pressable property chip with a Swatch or Lucide Icon,
// value Preview, and an edit / move left / move right / remove Menu.
@Composable
private fun PropertyChip(
    kind: PropertyKind,
    meta: JsonObject,
    onClick: () -> Unit,
    onMove: (Int) -> Unit,
    onClear: () -> Unit,
) {
    var menu by remember { mutableStateOf(false) }
    val preview = kind.valuePreview(meta)
    Box {
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(9.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f))
                .combinedClickable(onClick = onClick, onLongClick = { menu = true })
                .padding(horizontal = 10.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // ICON and COLOR chips preview their stored value visually; every other kind shows its
            // fixed glyph.
            when (kind) {
                PropertyKind.ICON -> {
                    // A missing or blank "icon" value falls back to the kind's own glyph, so the
                    // chip never draws an empty icon.
                    val icon = meta.str("icon")?.takeIf { it.isNotBlank() } ?: kind.icon
                    LucideGlyph(
                        icon,
                        MaterialTheme.colorScheme.onSurface,
                        16.dp
                    )
                }
                PropertyKind.COLOR -> {
                    // A missing or unparseable "color" hex gives null, and the swatch then draws
                    // in the outline color instead.
                    val color = meta.str("color")
                        ?.let { c -> runCatching { Color(android.graphics.Color.parseColor(c)) }.getOrNull() }
                    Box(
                        modifier = Modifier
                            .size(14.dp)
                            .clip(CircleShape)
                            .background(color ?: MaterialTheme.colorScheme.outline),
                    )
                }
                else -> LucideGlyph(kind.icon, MaterialTheme.colorScheme.onSurfaceVariant, 14.dp)
            }
            // Chip label: the value preview, or the kind label when blank, capped at 42 chars.
            val label = (preview?.takeIf { it.isNotBlank() } ?: kind.label).let {
                // Example: a 50-character preview becomes its first 41 characters plus "…", 42 in
                // total; text of 42 characters or fewer stays whole. Text's own ellipsis still
                // applies if the chip cannot fit one line.
                if (it.length > 42) it.take(41) + "…" else it
            }
            Text(
                text = label,
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // This menu opens only on long press; a plain tap goes straight to onClick.
        DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
            DropdownMenuItem(text = { Text("Edit") }, onClick = { menu = false; onClick() })
            // Move Left sends -1 and Move Right sends +1 to onMove.
            DropdownMenuItem(text = { Text("Move Left") }, onClick = { menu = false; onMove(-1) })
            DropdownMenuItem(text = { Text("Move Right") }, onClick = { menu = false; onMove(1) })
            DropdownMenuItem(text = { Text("Remove") }, onClick = { menu = false; onClear() })
        }
    }
}

// AddPropertyChip always-last add Affordance rendered in the same chip Idiom.
@Composable
private fun AddPropertyChip(onClick: () -> Unit) {
    // A border in place of the filled background sets the add chip apart from the property chips
    // while keeping the same shape and padding.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(9.dp))
            .border(1.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(9.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        LucideGlyph("plus", MaterialTheme.colorScheme.onSurfaceVariant, 14.dp)
        Text(
            text = "Property",
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

// AddPropertyMenu curated Property Menu split into a Suggested section for
// the Page Type and the full All properties section.
@Composable
private fun AddPropertyMenu(
    expanded: Boolean,
    meta: JsonObject,
    pageType: String?,
    onDismiss: () -> Unit,
    onAdd: (PropertyKind) -> Unit,
) {
    val addable = remember(meta, pageType) {
        // Only kinds absent from meta are offered, so a property already present cannot be added a
        // second time.
        PropertyKind.entries.filter { !it.isPresent(meta) }
    }
    val (suggested, other) = remember(addable, pageType) {
        PageTypeKinds.partition(addable, pageType)
    }
    DropdownMenu(expanded = expanded, onDismissRequest = onDismiss) {
        // If nothing is addable, both sections are skipped and the menu opens empty.
        if (suggested.isNotEmpty()) {
            SectionLabel("Suggested")
            suggested.forEach { kind ->
                KindItem(kind = kind, onClick = { onAdd(kind) })
            }
        }
        if (other.isNotEmpty()) {
            // The "All properties" heading appears only when a Suggested section comes before it;
            // with no suggestions, the remaining kinds are listed without a heading.
            if (suggested.isNotEmpty()) SectionLabel("All properties")
            other.forEach { kind ->
                KindItem(kind = kind, onClick = { onAdd(kind) })
            }
        }
    }
}

// SectionLabel small Label heading the two Menu sections.
@Composable
private fun SectionLabel(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(start = 14.dp, end = 14.dp, top = 8.dp, bottom = 4.dp),
    )
}

// KindItem one property kind entry of the add Menu, with its Lucide icon.
@Composable
private fun KindItem(kind: PropertyKind, onClick: () -> Unit) {
    DropdownMenuItem(
        text = { Text(kind.label) },
        onClick = onClick,
        leadingIcon = {
            LucideGlyph(kind.icon, MaterialTheme.colorScheme.onSurfaceVariant, 18.dp)
        },
    )
}
