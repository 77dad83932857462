/*
 * Pairs each slash-menu entry's label, subtitle and icon name with the editor command string it
 * triggers and an optional string argument. The entries hold no behaviour; a caller reads
 * `command` and `arg` to dispatch, and `entries` lists them in declaration order.
 */
package sh.cou.aperturo.app

/**
 * Every entry on the "/" menu. `command` names the editor command to run,
 * with an optional `arg`.
 */
enum class SlashAction(
    val label: String,
    val subtitle: String,
    val icon: String,
    val command: String,
    val arg: String? = null,
) {
    PARAGRAPH("Paragraph", "Plain text", "type", "setParagraph"),
    /**
     * The heading level travels as a string argument, so all three heading entries share one
     * command and differ only in `arg`.
     */
    HEADING1("Heading 1", "Big section title", "heading-1", "setHeading", "1"),
    HEADING2("Heading 2", "Medium heading", "heading-2", "setHeading", "2"),
    HEADING3("Heading 3", "Small heading", "heading-3", "setHeading", "3"),
    BULLET_LIST("Bullet list", "Unordered list", "list", "toggleBulletList"),
    ORDERED_LIST("Numbered list", "Ordered list with numbers", "list-ordered", "toggleOrderedList"),
    BLOCKQUOTE("Quote", "Cite or callout", "text-quote", "toggleBlockquote"),
    CODE_BLOCK("Code block", "Monospaced fenced code", "square-code", "toggleCodeBlock"),
    HORIZONTAL_RULE("Divider", "Insert a horizontal rule", "minus", "insertHorizontalRule"),
    DOC_LINK("Link to doc", "Insert an inline reference", "link", "insertDocLink"),
    DOC_EMBED("Embed doc", "Insert a doc card", "layout-template", "insertDocEmbed"),
    FILE_BLOCK("Image", "Upload & insert an image", "image", "insertFileBlock"),
    /**
     * Image and File both run insertFileBlock with no arg, so only the constant itself tells them
     * apart.
     */
    FILE_IMPORT("File", "Upload & insert any file", "file", "insertFileBlock"),
    MATH_BLOCK("Math block", "Display LaTeX formula", "sigma", "insertMathBlock"),
    MATH_INLINE("Inline math", "Inline LaTeX expression", "square-radical", "insertMathInline"),
    KBD("Keyboard key", "Styled keyboard key", "keyboard", "insertKbd"),
    PROSE_ICON("Icon", "Inline Lucide icon", "shapes", "insertProseIcon"),
    BADGE("Badge", "Inline status pill", "tag", "insertBadge"),
    BUTTON("Button", "Action button", "mouse-pointer-click", "insertButton"),
    /**
     * Besides the headings, only the three wrap commands carry an arg: note for the callout and
     * plain text for the two disclosure wrappers.
     */
    CALLOUT("Callout", "Tinted note / warning box", "message-square-warning", "wrapCallout", "note"),
    COLLAPSIBLE("Collapsible", "Disclosure with a label", "chevrons-down-up", "wrapCollapsible", "Details"),
    ACCORDION("Accordion", "Stacked disclosure sections", "rows-3", "wrapAccordion", "Section 1"),
}
