package sh.cou.aperturo.app

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/** The grid calls the span provider with (scope, index); `span` only needs the item itself. */
class GalleryItemSpan(
    private val span: LazyGridItemSpanScope.(Artwork) -> GridItemSpan,
    private val items: List<Artwork>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The grid's index must refer to this same items list; an index outside it throws instead of
     * falling back to a default span.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        scope.span(items[index])
}
