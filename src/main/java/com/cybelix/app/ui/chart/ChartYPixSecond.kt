package com.cybelix.app.ui.chart

/**
 * Maps a value to a y pixel, with yMax at the top.
 */
internal class ChartYPixSecond(
    private val height: Float,
    private val yMin: Double,
    private val yMax: Double,
) : (Double) -> Float {
    override fun invoke(d: Double): Float = (height - (d - yMin) / (yMax - yMin) * height).toFloat()
}
