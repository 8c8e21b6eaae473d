package com.cybelix.app.data.reference

/**
 * Indicateur de croissance. Chaque valeur sait quel fichier
 * OMS lire et comment l'afficher à l'utilisateur.
 */
enum class GrowthMeasure(
    val assetFile: String,
    val displayName: String,
    val unit: String,
) {
    /**
     * Each asset file holds rows for both sexes; the repository keeps only the requested one.
     */
    WEIGHT("who/weight_for_age_who.csv", "Poids", "kg"),
    HEIGHT("who/height_for_age_who.csv", "Taille", "cm"),
    HEAD_CIRCUMFERENCE(
        "who/head_circumference_for_age_who.csv",
        "Périmètre crânien",
        "cm",
    ),
}
