package sh.cou.aperturo.app

import android.app.Application

import java.io.File

/**
     * Resolve an `UploadId` to a real file for a file block: download the bytes and write them to a
     * file under `cacheDir/fileblocks/`, or `null` if the download or write fails.
     *
     * The file is named after the upload id prefix plus the **original filename** (preserving the
     * extension), so the OS viewer knows which app to use; a repeat open of the same upload reuses
     * the already-written file.
     */
    internal suspend fun AppViewModel.openFileBlockFile(resolvedDoc: String, uploadId: String, filename: String, app: Application): File? =
        runCatching {
            // Downloaded on every open, even when the cached file is reused.
            val bytes = session.downloadUpload(resolvedDoc, uploadId)
            // Keep the original filename. Fall back to the upload id if the doc didn't carry a name;
            // take only the final segment and cap the length so a `../..` or an absurd name can't
            // escape the directory or blow a filesystem path limit.
            val safe = filename.ifBlank { uploadId }
                .substringAfterLast('/').take(120)
            // If the directory can't be made, the write throws and the result is null.
            val dir = File(app.cacheDir, "fileblocks").apply { mkdirs() }
            // Same upload and name always map to the same path, so re-opens find the earlier file.
            val file = File(dir, "${uploadId.take(40)}-$safe")
            // Write only if absent or the size differs from the downloaded bytes — avoids re-writing
            // the same content on every re-open.
            if (!file.exists() || file.length().toInt() != bytes.size) file.writeBytes(bytes)
            file
        }.getOrNull()
