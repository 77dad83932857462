/*
 * Writes the chosen marker icon name into the given state holder.
 */
package sh.cou.aperturo.app

import androidx.compose.runtime.MutableState

internal fun selectMarkerIcon(icon: MutableState<String>, name: String) {
    icon.value = name
}
