/*
 * Draws a chart into a Compose DrawScope in layers: dashed horizontal grid lines, shaded bands and
 * lines for named reference series, then the child series as a thick line with a dot at each
 * point. xPix maps months across the visibleStart..visibleEnd window, and yPix maps values across
 * yMin..yMax. Later layers paint over earlier ones, so the order of the steps matters.
 * selectedPoint is read on each call, so writing that state changes which dot is highlighted.
 */
package com.cybelix.app.ui.chart

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

// Maps a month onto the horizontal pixel range of the visible window.
private fun xPix(start: Float, end: Float, width: Float, month: Int): Float =
    (month - start) / (end - start) * width

// Maps a value onto the vertical pixel range; larger values are drawn higher.
private fun yPix(height: Float, yMin: Double, yMax: Double, v: Double): Float =
    (height - ((v - yMin) / (yMax - yMin)) * height).toFloat()

/**
 * Each curve pairs a series name with its (month, value) points, and childPoints uses the same
 * pair shape.
 */
private class ChartCanvasDrawer(
    private val yTickCount: Int,
    private val gridColor: Color,
    private val curves: List<Pair<String, List<Pair<Int, Double>>>>,
    private val referenceLineColor: Color,
    private val childPoints: List<Pair<Int, Double>>,
    private val childLineColor: Color,
    private val visibleStart: Float,
    private val visibleEnd: Float,
    private val yMin: Double,
    private val yMax: Double,
    private val selectedPoint: MutableState<Pair<Int, Double>?>,
) : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        val w = drawScope.size.width
        val h = drawScope.size.height
        val dash = PathEffect.dashPathEffect(floatArrayOf(4f, 8f), 0f)

        // Draws yTickCount + 1 evenly spaced dashed lines from the top edge to the bottom edge;
        // with yTickCount 4 and height 400, y is 0, 100, 200, 300 and 400.
        if (yTickCount >= 0) {
            for (i in 0..yTickCount) {
                val y = h * i / yTickCount
                drawScope.drawLine(
                    color = gridColor,
                    start = Offset(0f, y),
                    end = Offset(w, y),
                    strokeWidth = 1.4f,
                    pathEffect = dash,
                )
            }
        }

        // With a window of 0..24 and w 480, month 12 maps to x 240.
        val xp: (Int) -> Float = { m -> xPix(visibleStart, visibleEnd, w, m) }
        val yp: (Double) -> Float = { v -> yPix(h, yMin, yMax, v) }

        // The outer P3..P97 band is drawn first, so the stronger inner P15..P85 band and all lines
        // paint over it.
        drawScope.drawBand(curves, "P3", "P97", xp, yp, referenceLineColor.copy(alpha = 0.1f))
        drawScope.drawBand(curves, "P15", "P85", xp, yp, referenceLineColor.copy(alpha = 0.22f))

        for ((series, data) in curves) {
            // A single point gives no segment, so that series is skipped.
            if (data.size < 2) continue
            val path = Path()
            data.forEachIndexed { j, p ->
                val xx = xp(p.first)
                val yy = yp(p.second)
                if (j == 0) {
                    path.moveTo(xx, yy)
                } else {
                    path.lineTo(xx, yy)
                }
            }
            // Only P50 gets full color and a 3-pixel stroke; other series use 45% alpha and 1.5
            // pixels.
            val color = if (series == "P50") {
                referenceLineColor
            } else {
                referenceLineColor.copy(alpha = 0.45f)
            }
            drawScope.drawPath(
                path = path,
                color = color,
                style = Stroke(
                    width = if (series == "P50") 3f else 1.5f,
                    cap = StrokeCap.Round,
                ),
            )
        }

        val childPath = Path()
        childPoints.forEachIndexed { j, p ->
            val xx = xp(p.first)
            val yy = yp(p.second)
            if (j == 0) {
                childPath.moveTo(xx, yy)
            } else {
                childPath.lineTo(xx, yy)
            }
        }
        drawScope.drawPath(childPath, childLineColor, style = Stroke(width = 4f, cap = StrokeCap.Round))

        val sel = selectedPoint.value
        for ((mo, v) in childPoints) {
            val px = xp(mo)
            val py = yp(v)
            // Month and value must both match exactly, so only a pair equal to a childPoints entry
            // is highlighted.
            val isSel =
                sel?.let { it.first == mo && it.second == v } == true
            val r = if (isSel) 9f else 6f
            drawScope.drawCircle(childLineColor, r, Offset(px, py))
            // The selected dot grows from radius 6 to 9 and gets a ring of radius 14.
            if (isSel) {
                drawScope.drawCircle(
                    childLineColor,
                    r + 5f,
                    Offset(px, py),
                    style = Stroke(width = 2f),
                )
            }
        }
    }
}
