package com.cybelix.app.ui.chart

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputScope
import com.cybelix.app.data.reference.LmsTable
import kotlin.math.sqrt

/**
 * Owns the chart's pan/zoom/select gesture loop: two-finger pinch zooms and pans, a single finger
 * pans once it moves, a double tap resets the view, and a plain tap selects the nearest child point.
 */
internal class ChartPointerInputHandler(
    private val xMax: Int,
    private val table: LmsTable,
    private val childPoints: List<Pair<Int, Double>>,
    private val scale: MutableState<Float>,
    private val panDays: MutableState<Float>,
    private val selectedPoint: MutableState<Pair<Int, Double>?>,
) {
    // Maps a day / value inside the visible window to pixel coordinates of the pointer area.
    private fun xPix(visibleStart: Float, visibleEnd: Float, scope: AwaitPointerEventScope, i: Int): Float =
        (i - visibleStart) / (visibleEnd - visibleStart) * scope.size.width
    /**
     * Flips the axis: yMin maps to the bottom edge (height) and yMax to the top (0).
     */
    private fun yPix(scope: AwaitPointerEventScope, yMin: Double, yMax: Double, value: Double): Float =
        (scope.size.height - (value - yMin) / (yMax - yMin) * scope.size.height).toFloat()

    suspend fun invoke(scope: PointerInputScope) {
        // Declared outside awaitEachGesture so the last tap is remembered across gestures, which
        // double-tap detection needs.
        var lastTapTime = 0L
        var lastTapPos: Offset? = null
        scope.awaitEachGesture {
            val down = awaitFirstDown()
            var lastCentroid = down.position
            // Zero means no baseline yet, so the first two-finger frame only records span and
            // centroid without zooming.
            var lastSpan = 0f
            var movedArmed = false
            while (true) {
                val event = awaitPointerEvent()
                val active = event.changes.filter { it.pressed }
                if (active.isEmpty()) break
                if (active.size >= 2) {
                    // Pinch: zoom around the two-finger centroid + pan by its movement.
                    val a = active[0].position
                    val b = active[1].position
                    val centroid = Offset((a.x + b.x) / 2f, (a.y + b.y) / 2f)
                    val span = (a - b).getDistance()
                    // Also keeps span / lastSpan from dividing by zero.
                    if (lastSpan > 0f && span > 0f) {
                        val oldVisibleDays = xMax / scale.value
                        // At scale 1 the whole 0..xMax range is visible; for example, xMax 1800 at
                        // scale 2 shows 900 days.
                        val newScale = (scale.value * (span / lastSpan)).coerceIn(1f, 12f)
                        val newVisibleDays = xMax / newScale
                        // The day under the last centroid at the old scale is kept under the new
                        // centroid at the new scale, so the zoom anchors at the fingers.
                        val daysPerPixel = oldVisibleDays / size.width
                        val anchorDay = panDays.value + lastCentroid.x * daysPerPixel
                        // Dragging right lowers panDays to show earlier days; with 1 day per
                        // pixel, a 50px drag moves 50 days.
                        panDays.value = (anchorDay - centroid.x * newVisibleDays / size.width)
                            .coerceIn(0f, (xMax - newVisibleDays).coerceAtLeast(0f))
                        scale.value = newScale
                    }
                    active.forEach { it.consume() }
                    lastSpan = span
                    lastCentroid = centroid
                    // After a pinch the gesture can no longer count as a tap, and a remaining
                    // finger pans at once.
                    movedArmed = true
                } else {
                    // Single finger: only treat it as a pan once it actually moves (>24px) so
                    // plain taps still fall through to the point-selection logic below.
                    val change = active[0]
                    // After a pinch the remaining finger pans from its own last position.
                    if (lastSpan > 0f) { lastCentroid = change.previousPosition; lastSpan = 0f }
                    val drag = change.position - lastCentroid
                    // Until armed, the drag is measured from the down position, so the first pan
                    // step covers the whole movement so far.
                    if (movedArmed || drag.getDistance() > 24f) {
                        val visibleDays = xMax / scale.value
                        val daysPerPixel = visibleDays / size.width
                        panDays.value = (panDays.value - drag.x * daysPerPixel)
                            .coerceIn(0f, (xMax - visibleDays).coerceAtLeast(0f))
                        lastCentroid = change.position
                        change.consume()
                        movedArmed = true
                    }
                }
            }
            // Only gestures that never panned or pinched are treated as taps.
            if (!movedArmed) {
                val now = down.uptimeMillis
                // A second tap within 60px and 300ms of the previous down counts as a double tap.
                val isDoubleTap = lastTapPos != null &&
                    (down.position - lastTapPos!!).getDistance() < 60f &&
                    now - lastTapTime < 300
                if (isDoubleTap) {
                    scale.value = 1f; panDays.value = 0f; selectedPoint.value = null
                    // Cleared so a third tap cannot pair with the second.
                    lastTapPos = null; lastTapTime = 0
                    return@awaitEachGesture
                }
                lastTapPos = down.position; lastTapTime = now

                val (visibleStart, visibleEnd, yMin, yMax) =
                    computeVisibleWindow(xMax, scale.value, panDays.value, table, childPoints)

                // The end > start check keeps xPix from dividing by zero.
                if (childPoints.isNotEmpty() && visibleEnd > visibleStart) {
                    val tap = down.position
                    // Squared distance is enough to order points, so no sqrt is needed here.
                    val nearest = childPoints.minByOrNull { (ai, v) ->
                        val dx = xPix(visibleStart, visibleEnd, this, ai) - tap.x
                        val dy = yPix(this, yMin, yMax, v) - tap.y
                        dx * dx + dy * dy
                    }
                    if (nearest != null) {
                        val dx = xPix(visibleStart, visibleEnd, this, nearest.first) - tap.x
                        val dy = yPix(this, yMin, yMax, nearest.second) - tap.y
                        val distPx = sqrt((dx * dx + dy * dy).toDouble())
                        // A tap more than 80px from every point clears the selection.
                        selectedPoint.value = if (distPx < 80.0) nearest else null
                    }
                }
            }
        }
    }
}
