package sh.cou.aperturo.app

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns

/**
 * The picked file's display name as reported by its provider.
 */
internal fun AppViewModel.pickedFileName(resolver: ContentResolver, uri: Uri): String? =
  queryDisplayName(resolver, uri)

/** The provider's OpenableColumns.DISPLAY_NAME for [uri]; null when unknown or when the query fails. */
internal fun queryDisplayName(resolver: ContentResolver, uri: Uri): String? = runCatching {
    resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { c ->
        if (c.moveToFirst() && !c.isNull(0)) c.getString(0) else null
    }
}.getOrNull()
