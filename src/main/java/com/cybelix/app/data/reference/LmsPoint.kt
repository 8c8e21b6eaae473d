package com.cybelix.app.data.reference

/**
 * Paramètres LMS de la courbe de référence pour un âge donné (en jours).
 * Source : tables de croissance OMS pour âge et sexe.
 *  - [l] : paramètre de transformation (Box-Cox)
 *  - [m] : médiane de la distribution
 *  - [s] : coefficient de variation
 */
data class LmsPoint(
    val ageDays: Int,
    val l: Double,
    val m: Double,
    val s: Double,
)
