package sh.cou.aperturo.editor

/**
 * Non-drawing marker over a file block's card, read back on tap. A block without a docId gets an
 * empty one.
 */
class FileBlockTapSpan(
    val uploadId: String,
    docId: String?,
    val filename: String,
    val mime: String,
) {
    val docId: String = docId ?: ""
}
