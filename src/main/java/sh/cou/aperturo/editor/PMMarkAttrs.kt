/*
 * Holds optional link attributes for a mark, each defaulting to null.
 */
package sh.cou.aperturo.editor

data class PMMarkAttrs(
    val href: String? = null,
    val target: String? = null,
    val rel: String? = null,
)
