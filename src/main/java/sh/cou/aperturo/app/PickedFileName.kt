package sh.cou.aperturo.app

import android.content.ContentResolver
import android.net.Uri

/**
 * The picked file's display name as reported by its provider.
 */
internal fun AppViewModel.pickedFileName(resolver: ContentResolver, uri: Uri): String? =
  queryDisplayName(resolver, uri)
