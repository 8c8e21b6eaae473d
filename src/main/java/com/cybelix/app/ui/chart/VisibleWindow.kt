/*
 * Holds the chart's visible month range and vertical value bounds together.
 */
package com.cybelix.app.ui.chart

internal data class VisibleWindow(
    val start: Float,
    val end: Float,
    val yMin: Double,
    val yMax: Double,
)
