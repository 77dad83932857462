/*
 * Renders each word as a small rounded chip labelled with its 1-based position, one Text for each
 * word, as flow-row content.
 */
package sh.cou.aperturo.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

internal class WordChips(private val words: List<String>) : @Composable (FlowRowScope) -> Unit {

    @Composable
    override fun invoke(scope: FlowRowScope) {
        // The index is shifted by one, so ["apple", "river"] shows "1. apple" and "2. river"; an
        // empty list renders nothing.
        words.forEachIndexed { i, w ->
            Text(
                "${i + 1}. $w", style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.clip(RoundedCornerShape(6.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .padding(horizontal = 8.dp, vertical = 4.dp),
            )
        }
    }

}
