/*
 * Click callback that does nothing, shared as a single data object.
 */
package sh.cou.aperturo.app

internal data object NoOpClick : () -> Unit {
    override fun invoke() {}
}
