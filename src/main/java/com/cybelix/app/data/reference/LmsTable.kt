package com.cybelix.app.data.reference

import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.pow

/**
 * Table de référence LMS (un sexe, une mesure) permettant :
 *   - d'obtenir la valeur d'une courbe percentile à un âge donné ;
 *   - d'obtenir le Z-score d'une mesure réelle à un âge donné.
 *
 * Une courbe percentile s'obtient via son quantile z correspondant
 * (par exemple P3 -> -1.8808, P50 -> 0, P97 -> 1.8808).
 *
 * Entre deux entrées successives, L/M/S sont interpolés
 * linéairement en âge.
 */
class LmsTable(private val points: List<LmsPoint>) {

    /**
     * points.first() throws on an empty list, so every table holds at least one point.
     */
    val minAgeDays: Int = points.first().ageDays
    val maxAgeDays: Int = points.last().ageDays

    private fun lmsAt(ageDays: Int): LmsPoint? {
        if (points.isEmpty()) return null
        // Ages outside the table reuse the nearest end row rather than extrapolating.
        val clamped = ageDays.coerceIn(minAgeDays, maxAgeDays)
        var lo = 0
        var hi = points.size - 1
        // Ends with points[lo].ageDays <= clamped and hi = lo + 1, bracketing the age.
        while (lo < hi - 1) {
            val mid = (lo + hi) / 2
            if (points[mid].ageDays <= clamped) lo = mid else hi = mid
        }
        val a = points[lo]
        val b = points[hi]
        // A single-point table leaves lo == hi == 0.
        if (a.ageDays == b.ageDays || clamped <= a.ageDays) return a
        if (clamped >= b.ageDays) return b
        // Example: rows at 30 and 60 days, age 45 gives t = 0.5, the midpoint of each of L, M and
        // S.
        val t = (clamped - a.ageDays).toDouble() / (b.ageDays - a.ageDays)
        return LmsPoint(
            ageDays = clamped,
            l = a.l + t * (b.l - a.l),
            m = a.m + t * (b.m - a.m),
            s = a.s + t * (b.s - a.s),
        )
    }

    /**
     * Valeur de la courbe au quantile [z] pour [ageDays].
     * Formule LMS : M * (1 + L*S*z)^(1/L), ou M * exp(S*z) quand L vaut 0.
     */
    fun valueForZ(ageDays: Int, z: Double): Double? {
        val lms = lmsAt(ageDays) ?: return null
        return if (lms.l == 0.0) {
            lms.m * exp(lms.s * z)
        } else {
            lms.m * (1 + lms.l * lms.s * z).pow(1 / lms.l)
        }
    }

    /** Z-score d'une [value] mesurée à [ageDays] dans cette population de référence. */
    fun zForValue(ageDays: Int, value: Double): Double? {
        val lms = lmsAt(ageDays) ?: return null
        return if (lms.l == 0.0) {
            ln(value / lms.m) / lms.s
        } else {
            ((value / lms.m).pow(lms.l) - 1) / (lms.l * lms.s)
        }
    }

    /**
     * Ages outside this range still return values, taken from the end rows.
     */
    fun isAgeCovered(ageDays: Int): Boolean = ageDays in minAgeDays..maxAgeDays
}

/** Approximation de la fonction de répartition normale standard. */
fun standardNormalCdf(z: Double): Double {
    // Computes the upper-tail form for |z|; the return mirrors it for negative z, so z = 0 gives
    // about 0.5.
    val t = 1.0 / (1.0 + 0.2316419 * abs(z))
    val cdf = 1.0 - exp(-z * z / 2.0) * 0.3989423 *
        (t * (0.3193815 + t * (-0.3565638 + t * (1.781478 + t * (-1.821256 + t * 1.330274)))))
    return if (z >= 0) cdf else 1.0 - cdf
}
