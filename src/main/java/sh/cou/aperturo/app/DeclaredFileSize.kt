package sh.cou.aperturo.app

import android.content.ContentResolver
import android.net.Uri

/**
 * The picked file's declared size as reported by its provider, queried before the bytes are read.
 */
internal fun AppViewModel.declaredFileSize(resolver: ContentResolver, uri: Uri): Long? =
  queryFileSize(resolver, uri)
