package sh.cou.aperturo.app

/**
 * markKey defaults to null, so callers may pass only four fields.
 */
private data class Fmt(val cmd: String, val arg: String?, val icon: String?, val text: String?,
                       val markKey: String? = null)
