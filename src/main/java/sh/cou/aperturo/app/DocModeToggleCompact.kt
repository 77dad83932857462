package sh.cou.aperturo.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import sh.cou.aperturo.design.LucideGlyph

/** How an open page that has a renderer is shown: through the renderer, or as its document. */
enum class DocViewMode { RENDERER, DOC }

/** Whether a page type is shown by a renderer (Renderers.kt); the others open as their document. */
internal fun hasRenderer(pageType: String?): Boolean = PageType.from(pageType) in RENDERED_TYPES

/**
 * Two-segment toggle for the top bar: the page type's [icon] selects the renderer, the document
 * glyph selects the document. Tapping a segment calls [onModeChange] with its mode.
 */
@Composable
internal fun DocModeToggleCompact(mode: DocViewMode, onModeChange: (DocViewMode) -> Unit, icon: String) {
    Row(
        Modifier
            .clip(RoundedCornerShape(50))
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f))
            .padding(2.dp),
    ) {
        listOf(DocViewMode.RENDERER to icon, DocViewMode.DOC to PageType.DOC.icon).forEach { (m, glyph) ->
            val active = m == mode
            Box(
                Modifier
                    .clip(RoundedCornerShape(50))
                    .background(if (active) MaterialTheme.colorScheme.primary.copy(alpha = 0.18f) else Color.Transparent)
                    .clickable { onModeChange(m) }
                    .padding(horizontal = 12.dp, vertical = 6.dp),
            ) {
                LucideGlyph(
                    glyph,
                    if (active) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                    18.dp,
                )
            }
        }
    }
}
