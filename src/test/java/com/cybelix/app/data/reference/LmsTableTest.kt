/*
 * Checks LmsTable's interpolation, end-row clamping, coverage and z/value conversions, plus
 * standardNormalCdf, on small tables whose results can be worked by hand.
 */
package com.cybelix.app.data.reference

import kotlin.math.exp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LmsTableTest {
    private val table = LmsTable(listOf(LmsPoint(0, 1.0, 10.0, 0.1), LmsPoint(30, 1.0, 20.0, 0.2), LmsPoint(60, 1.0, 30.0, 0.1)))

    @Test
    fun interpolatesBetweenRowsAndKeepsTheEndRowsOutsideTheTable() {
        // Day 15 is halfway between 0 and 30, so M = 15, and z = 0 gives the median.
        assertEquals(15.0, table.valueForZ(15, 0.0)!!, 1e-9)
        // Between 30 and 60 days: M = 25, S = 0.15, so z = 1 gives 25 * 1.15.
        assertEquals(28.75, table.valueForZ(45, 1.0)!!, 1e-9)
        // Ages outside 0..60 take the first or last row, yet isAgeCovered still reports them as
        // not covered.
        assertEquals(10.0, table.valueForZ(-10, 0.0)!!, 1e-9)
        assertEquals(30.0, table.valueForZ(400, 0.0)!!, 1e-9)
        assertTrue(table.isAgeCovered(0) && table.isAgeCovered(60))
        assertFalse(table.isAgeCovered(-1) || table.isAgeCovered(61))
    }

    @Test
    fun lZeroUsesTheLogFormAndZForValueInvertsValueForZ() {
        val logTable = LmsTable(listOf(LmsPoint(0, 0.0, 10.0, 0.1)))
        // With L = 0 the value is M·exp(S·z), here 10·exp(0.1) at z = 1.
        assertEquals(10.0 * exp(0.1), logTable.valueForZ(0, 1.0)!!, 1e-9)
        assertEquals(1.0, logTable.zForValue(5, 10.0 * exp(0.1))!!, 1e-9)
        val weight = LmsTable(listOf(LmsPoint(0, 0.3487, 3.3464, 0.14602), LmsPoint(30, 0.2297, 4.4709, 0.13395)))
        // Interpolated rows with L ≠ 0, checked at several z, show that zForValue inverts
        // valueForZ.
        for (z in listOf(-1.881, 0.0, 1.036)) {
            assertEquals(z, weight.zForValue(12, weight.valueForZ(12, z)!!)!!, 1e-9)
        }
    }

    @Test
    fun standardNormalCdfIsSymmetricAroundTheMedian() {
        assertEquals(0.5, standardNormalCdf(0.0), 1e-6)
        assertEquals(0.97, standardNormalCdf(1.881), 1e-3)
        assertEquals(0.03, standardNormalCdf(-1.881), 1e-3)
    }
}
