/*
 * Handles one pointer gesture on the graph canvas: it waits for a press, hit-tests it against the
 * nodes, and then either drags that node or pans and zooms the view. A node press becomes a drag
 * once the touch slop is crossed; otherwise its release opens the context menu (long press) or the
 * slideover (tap). Screen points map to graph points as (screen - canvas center - offset) / scale
 * throughout. The drag and view paths share lastPub, so both throttle their awareness messages
 * against the same timestamp.
 */
package sh.cou.aperturo.app

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitTouchSlopOrCancellation
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.gestures.drag
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import sh.cou.aperturo.graph.GraphController

/** Node drag/tap/long-press and pan/zoom handling on the graph canvas pointer surface. */
internal suspend fun AwaitPointerEventScope.graphCanvasGesture(
    controller: GraphController,
    vm: AppViewModel,
    lastPub: MutableState<Long>,
    scale: MutableState<Float>,
    offset: MutableState<Offset>,
    menuNodeId: MutableState<String?>,
    menuOffset: MutableState<Offset>,
    userAdjusted: MutableState<Boolean>,
    selectedId: MutableState<String?>,
) {
    fun graphScale() = scale.value
    fun graphOffset() = offset.value
    // Sends only when more than 60 ms have passed since lastPub. With lastPub at 1000, a move at
    // 1050 is dropped and one at 1061 is sent.
    fun publishDrag(gx: Float, gy: Float, hitId: String) {
        val now = System.currentTimeMillis()
        if (now - lastPub.value > 60L) {
            lastPub.value = now
            vm.publishDocAwarenessCustom(
                "{\"graph:dragging\":{\"nodeId\":\"$hitId\",\"x\":$gx,\"y\":$gy}}",
            )
        }
    }
    val down = awaitFirstDown(requireUnconsumed = false)
    // The graph origin sits at the canvas midpoint plus offset, so every conversion below
    // subtracts this point first.
    val c = Offset(size.width / 2f, size.height / 2f)
    val hitId = hitTestNode(down.position, c, controller, graphScale(), graphOffset())
    if (hitId != null) {
        val downTime = System.currentTimeMillis()
        var dragged = false
        // This returns null if the pointer lifts or is cancelled before crossing the slop.
        // Consuming the changes keeps other handlers from reacting meanwhile.
        val past = awaitTouchSlopOrCancellation(down.id) { change, _ -> change.consume() }
        if (past != null) {
            dragged = true
            controller.beginDrag(hitId)
            val gx0 = (past.position.x - c.x - graphOffset().x) / graphScale()
            val gy0 = (past.position.y - c.y - graphOffset().y) / graphScale()
            controller.dragTo(hitId, gx0.toDouble(), gy0.toDouble())
            publishDrag(gx0, gy0, hitId)
            drag(down.id) { change ->
                val gx = (change.position.x - c.x - graphOffset().x) / graphScale()
                val gy = (change.position.y - c.y - graphOffset().y) / graphScale()
                controller.dragTo(hitId, gx.toDouble(), gy.toDouble())
                publishDrag(gx, gy, hitId)
                change.consume()
            }
            // Runs once drag returns on pointer up or cancel. The null message tells other peers
            // the drag is over.
            controller.endDrag(hitId)
            vm.publishDocAwarenessCustom("{\"graph:dragging\":null}")
        }
        if (!dragged) {
            // The hold time is measured only when the slop wait ends without a drag. A press of
            // 450 ms or more opens the menu where the finger went down; anything shorter opens the
            // slideover.
            val held = System.currentTimeMillis() - downTime >= 450L
            if (held) {
                menuNodeId.value = hitId
                menuOffset.value = down.position
            } else {
                vm.openInSlideover(hitId)
            }
        }
    } else {
        var multiTouched = false
        do {
            val event = awaitPointerEvent()
            // The loop ends once every pointer has lifted.
            if (event.changes.none { it.pressed }) break
            val zoom = event.calculateZoom()
            val pan = event.calculatePan()
            // A single moving finger also produces a non-zero pan, so this flag is set by
            // one-finger pans too.
            if (zoom != 1f || pan != Offset.Zero) {
                multiTouched = true
                userAdjusted.value = true
                var newScale = graphScale()
                var newOffset = graphOffset() + pan
                if (zoom != 1f) {
                    val centroid = event.calculateCentroid()
                    // The zoom is anchored at the centroid: the graph point under it stays put.
                    // With scale 1, zoom 2 and centroid - c - newOffset = 100, gx = 100, and the
                    // new offset places 100 * 2 back at the centroid. If the clamp applies, the
                    // anchor still holds.
                    newScale = (graphScale() * zoom).coerceIn(0.1f, 4f)
                    val gx = (centroid.x - c.x - newOffset.x) / graphScale()
                    val gy = (centroid.y - c.y - newOffset.y) / graphScale()
                    newOffset = Offset(
                        centroid.x - c.x - gx * newScale,
                        centroid.y - c.y - gy * newScale,
                    )
                }
                offset.value = newOffset
                scale.value = newScale
                val now = System.currentTimeMillis()
                if (now - lastPub.value > 120L) {
                    lastPub.value = now
                    // This is the graph point at the canvas center, where screen - c = 0. The
                    // floor keeps the divisor positive.
                    val px = -newOffset.x / newScale.coerceAtLeast(0.0001f)
                    val py = -newOffset.y / newScale.coerceAtLeast(0.0001f)
                    vm.publishDocAwarenessCustom("""{"pos":{"x":$px,"y":$py}}""")
                }
                event.changes.forEach { it.consume() }
            }
        } while (true)
        // A press on empty space with no pan or zoom clears the selection.
        if (!multiTouched) selectedId.value = null
    }
}

/**
 * The id of the topmost node whose disc holds screen point [pos], or null. Screen maps to graph
 * as (screen - [center] - [offset]) / [scale].
 */
internal fun hitTestNode(pos: Offset, center: Offset, controller: GraphController, scale: Float, offset: Offset): String? {
    val gx = (pos.x - center.x - offset.x) / scale
    val gy = (pos.y - center.y - offset.y) / scale
    val nodes = controller.nodes
    // The loop walks backwards so later nodes, drawn on top, win. Indices beyond the xs or ys
    // lengths are skipped.
    for (i in nodes.indices.reversed()) {
        if (i >= controller.xs.size || i >= controller.ys.size) continue
        val dx = controller.xs[i] - gx
        val dy = controller.ys[i] - gy
        val r = nodes[i].radius
        // The boundary counts as a hit. For a node at (10,0) with r = 5, the point (14,3) gives 16
        // + 9 = 25, which is not more than 25, so it hits.
        if (dx * dx + dy * dy <= r * r) return nodes[i].id
    }
    return null
}
