package sh.cou.aperturo.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.FindInPage
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// Icons of the shell's top-bar actions.

/** Search within the open document. */
@Composable
internal fun SpacesShellIconSearch() = Icon(Icons.Outlined.FindInPage, contentDescription = "Search in document")

/** Open the document's info panel. */
@Composable
internal fun SpacesShellIconInfo() = Icon(Icons.Outlined.Info, contentDescription = "Document info")

/** Search the space. */
@Composable
internal fun SpacesShellIconFind() = Icon(Icons.Default.Search, contentDescription = "Search")

/** New document. */
@Composable
internal fun SpacesShellIconAdd() = Icon(Icons.Default.Add, contentDescription = "New document")
