package sh.cou.aperturo.app

import android.content.ContentResolver
import android.net.Uri

/**
 * Read a picked cover image to raw bytes. Returns null when the stream cannot be opened or any
 * read fails.
 */
internal fun readCoverBytes(resolver: ContentResolver, uri: Uri): ByteArray? =
  runCatching { resolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull()
