package sh.cou.aperturo.app

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaDataSource
import android.media.MediaMetadataRetriever

/**
     * Resolve an `UploadId` to a decoded image [Bitmap] for an image file block, or `null` if the
     * download fails or the bytes aren't a bitmap. Images wider than 700px are downscaled to 700px
     * wide, keeping the aspect ratio.
     */
    internal suspend fun AppViewModel.fileImageBitmap(resolvedDoc: String, uploadId: String, isVideo: Boolean): Bitmap? =
        runCatching {
            val bytes = session.downloadUpload(resolvedDoc, uploadId)
            if (isVideo) {
                // Decode a poster frame from the downloaded video bytes.
                videoPosterFromBytes(bytes)
            } else {
                // Bytes that don't decode give null instead of throwing.
                val src = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return@runCatching null
                if (src.width > 700) {
                    // Height keeps the aspect ratio with integer division, so 1400x1001 becomes
                    // 700x500.
                    Bitmap.createScaledBitmap(src, 700, src.height * 700 / src.width, true)
                } else src
            }
        }.getOrNull()

/** A poster frame of the video in [bytes], or null when no frame can be decoded. */
internal fun videoPosterFromBytes(bytes: ByteArray): Bitmap? = runCatching {
    val retriever = MediaMetadataRetriever()
    try {
        retriever.setDataSource(object : MediaDataSource() {
            override fun readAt(position: Long, buffer: ByteArray, offset: Int, size: Int): Int {
                if (position >= bytes.size) return -1
                val n = minOf(size.toLong(), bytes.size - position).toInt()
                System.arraycopy(bytes, position.toInt(), buffer, offset, n)
                return n
            }
            override fun getSize(): Long = bytes.size.toLong()
            override fun close() {}
        })
        retriever.frameAtTime
    } finally {
        retriever.release()
    }
}.getOrNull()
