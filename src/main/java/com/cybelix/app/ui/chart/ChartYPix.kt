package com.cybelix.app.ui.chart

// Maps a value between yMin and yMax to a y pixel of a canvas of the given height.
internal class ChartYPix(
    private val height: Float,
    private val yMin: Double,
    private val yMax: Double,
) : (Double) -> Float {
    /**
     * With yMin 0, yMax 10 and height 100, value 10 maps to y 0.
     */
    override fun invoke(d: Double): Float = (height - (d - yMin) / (yMax - yMin) * height).toFloat()
}
