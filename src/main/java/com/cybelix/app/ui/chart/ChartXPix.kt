package com.cybelix.app.ui.chart

// Maps a day inside the visible window to an x pixel of a canvas of the given width.
internal class ChartXPix(
    private val visibleStart: Float,
    private val visibleEnd: Float,
    private val width: Float,
) : (Int) -> Float {
    /**
     * With start 100, end 300 and width 400, day 200 maps to x 200.
     */
    override fun invoke(i: Int): Float = (i - visibleStart) / (visibleEnd - visibleStart) * width
}
