package sh.cou.aperturo.app

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns

/**
 * The picked file's declared size as reported by its provider, queried before the bytes are read.
 */
internal fun AppViewModel.declaredFileSize(resolver: ContentResolver, uri: Uri): Long? =
  queryFileSize(resolver, uri)

/** The provider's OpenableColumns.SIZE for [uri]; null when unknown or when the query fails. */
internal fun queryFileSize(resolver: ContentResolver, uri: Uri): Long? = runCatching {
    resolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { c ->
        if (c.moveToFirst() && !c.isNull(0)) c.getLong(0) else null
    }
}.getOrNull()
