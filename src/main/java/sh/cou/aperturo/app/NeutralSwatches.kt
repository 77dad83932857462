/*
 * Renders one clickable circular swatch for each neutral colour in IdentityPalette.neutrals, and
 * rings the one that matches the second value of the current pair. A tap passes the unchanged
 * first value and the tapped neutral to vm.setThemeColors, so only the neutral half of the pair
 * changes.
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

/**
 * Implements the composable FlowRowScope function type, so an instance can be passed directly as
 * flow-row content.
 */
internal class NeutralSwatches(
    private val effective: Pair<String, String>,
    private val vm: AppViewModel,
) : @Composable (FlowRowScope) -> Unit {

    @Composable
    override fun invoke(scope: FlowRowScope) {
        IdentityPalette.neutrals.forEach { hex ->
            val selected = hex == effective.second
            Box(
                Modifier.size(30.dp).clip(CircleShape)
                    .background(
                        Color(
                            IdentityPalette.neutralSurface(
                                hex,
                                0.62,
                                0.6
                            )
                        )
                    )
                    .border(
                        if (selected) 3.dp else 0.dp,
                        MaterialTheme.colorScheme.onSurface,
                        CircleShape
                    )
                    .clickable { vm.setThemeColors(effective.first, hex) },
            )
        }
    }

}
