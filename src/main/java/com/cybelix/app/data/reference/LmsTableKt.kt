@file:JvmName("LmsTableKt")

package com.cybelix.app.data.reference

import kotlin.math.abs
import kotlin.math.exp

/** Approximation de la fonction de répartition normale standard. */
fun standardNormalCdf(z: Double): Double {
    // Computes the upper-tail form for |z|; the return mirrors it for negative z, so z = 0 gives
    // about 0.5.
    val t = 1.0 / (1.0 + 0.2316419 * abs(z))
    val cdf = 1.0 - exp(-z * z / 2.0) * 0.3989423 *
        (t * (0.3193815 + t * (-0.3565638 + t * (1.781478 + t * (-1.821256 + t * 1.330274)))))
    return if (z >= 0) cdf else 1.0 - cdf
}
