/*
 * Renders one clickable circular swatch for each entry in IdentityPalette.primaries, filled with
 * IdentityPalette.swatch of that hex, and draws a 3.dp ring on the entry equal to the pair's first
 * value. A tap sends the tapped hex with the unchanged second value to vm.setThemeColors, the
 * mirror of the neutral swatches with the halves swapped.
 */
package sh.cou.aperturo.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import sh.cou.aperturo.design.IdentityPalette

internal class PrimarySwatches(
    private val effective: Pair<String, String>,
    private val vm: AppViewModel,
) : @Composable (FlowRowScope) -> Unit {

    @Composable
    override fun invoke(scope: FlowRowScope) {
        IdentityPalette.primaries.forEach { hex ->
            val selected = hex == effective.first
            Box(
                Modifier.size(30.dp).clip(CircleShape).background(Color(IdentityPalette.swatch(hex)))
                    .border(
                        if (selected) 3.dp else 0.dp,
                        MaterialTheme.colorScheme.onSurface,
                        CircleShape
                    )
                    .clickable { vm.setThemeColors(hex, effective.second) },
            )
        }
    }

}
