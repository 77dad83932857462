package sh.cou.aperturo.app

/**
 * What a picked slash command still needs once its text has been inserted.
 */
internal sealed interface SlashFollowup {
    /** Caret position the command left behind. */
    val caret: Int

    /**
     * The command needs text from the user: prompt with [title] and
     * [placeholder], then complete [command] at [caret].
     */
    data class Prompt(
        override val caret: Int,
        val command: String,
        val title: String,
        val placeholder: String,
    ) : SlashFollowup

    /** Pick an icon to insert at [caret]. */
    data class IconPick(override val caret: Int) : SlashFollowup

    /** Pick a document to complete [command] at [caret]. */
    data class DocPick(
        override val caret: Int,
        val command: String,
    ) : SlashFollowup
}
