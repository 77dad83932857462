/*
 * Bundles a row action's label, optional icon, destructive flag (default false) and click
 * callback.
 */
package sh.cou.aperturo.app

data class RowAction(
    val label: String,
    val destructive: Boolean = false,
    val icon: String? = null,
    val onClick: () -> Unit,
)
