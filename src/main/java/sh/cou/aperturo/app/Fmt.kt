/*
 * Describes formatting toolbar entries as a command name with an optional argument, either an icon
 * name or a text label, and an optional mark key; FORMATS lists them in a fixed order.
 */
package sh.cou.aperturo.app

/**
 * In FORMATS each entry sets exactly one of icon or text; markKey is set only for the five inline
 * marks, and setHeading passes its level in arg.
 */
internal data class Fmt(val cmd: String, val arg: String?, val icon: String?, val text: String?,
                       val markKey: String? = null)

/** The formatting toolbar's entries: the marks and block commands the editor and the core know. */
internal val FORMATS = listOf(
    Fmt("toggleBold", null, null, "B", "bold"),
    Fmt("toggleItalic", null, null, "I", "italic"),
    Fmt("toggleUnderline", null, null, "U", "underline"),
    Fmt("toggleStrike", null, null, "S", "strike"),
    Fmt("toggleCode", null, "code", null, "code"),
    Fmt("setHeading", "1", "heading-1", null),
    Fmt("setHeading", "2", "heading-2", null),
    Fmt("toggleBulletList", null, "list", null),
    Fmt("toggleOrderedList", null, "list-ordered", null),
    Fmt("toggleBlockquote", null, "text-quote", null),
    Fmt("toggleCodeBlock", null, "square-code", null),
)
