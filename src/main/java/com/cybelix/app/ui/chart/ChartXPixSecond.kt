package com.cybelix.app.ui.chart

/**
 * Maps a day in the visible window to an x pixel.
 */
internal class ChartXPixSecond(
    private val visibleStart: Float,
    private val visibleEnd: Float,
    private val width: Float,
) : (Int) -> Float {
    override fun invoke(i: Int): Float = (i - visibleStart) / (visibleEnd - visibleStart) * width
}
