/*
 * Checks how computeVisibleWindow derives the x window from total days, zoom and pan, and the y
 * range from the reference curves and the child points inside that window.
 */
package com.cybelix.app.ui.chart

import com.cybelix.app.data.reference.LmsPoint
import com.cybelix.app.data.reference.LmsTable
import org.junit.Assert.assertEquals
import org.junit.Test

class ComputeVisibleWindowTest {
    // S = 0: every reference curve is the flat median 10 up to 600 days.
    private val flat = LmsTable(listOf(LmsPoint(0, 1.0, 10.0, 0.0), LmsPoint(600, 1.0, 10.0, 0.0)))

    @Test
    fun panIsClampedToTheRange() {
        // Zoom 2 over 1000 days gives a 500-day width, so pan 800 is clamped to start 500; values
        // 10 and 20 span 10, and the 10 % margin gives 9..21.
        assertEquals(VisibleWindow(500f, 1000f, 9.0, 21.0), computeVisibleWindow(1000, 2f, 800f, flat, listOf(700 to 20.0)))
        assertEquals(0f, computeVisibleWindow(1000, 2f, -50f, flat, emptyList()).start)
        assertEquals(1000f, computeVisibleWindow(1000, 1f, 300f, flat, emptyList()).end)
    }

    /**
     * Values 0.5..10 span 9.5, so the 0.95 margin lifts the top to 10.95 while the bottom stops at
     * 0.
     */
    @Test
    fun yRangeHasAMarginAFloorAtZeroAndIgnoresPointsOutsideTheWindow() {
        // Values 0.5..10: the 10 % margin would go below 0.
        assertEquals(VisibleWindow(0f, 1000f, 0.0, 10.95), computeVisibleWindow(1000, 1f, 0f, flat, listOf(10 to 0.5)))
        // The point at day 100 is outside 500..1000 and does not widen the range.
        assertEquals(VisibleWindow(500f, 1000f, 9.0, 11.0), computeVisibleWindow(1000, 2f, 500f, flat, listOf(100 to 50.0)))
    }

    @Test
    fun aSingleValueGetsAFixedMarginOfOne() {
        // The window starts after the table's last age: no reference values, one child value.
        assertEquals(VisibleWindow(700f, 1400f, 4.0, 6.0), computeVisibleWindow(1400, 2f, 700f, flat, listOf(800 to 5.0)))
    }
}
