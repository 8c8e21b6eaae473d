/*
 * Loads growth reference rows for one measure and sex from a bundled CSV asset and builds an
 * LmsTable from them. Each table is cached in memory by its (measure, sex) pair, so later calls
 * for the same pair reuse the parsed table.
 */
package com.cybelix.app.data.reference

import android.content.Context
import com.cybelix.app.data.local.Sex
import java.io.BufferedReader

/**
 * Charge les tables de référence OMS (fichiers embarqués dans `assets/who/`)
 * pour le sexe demandé, et les met en cache en mémoire.
 */
class GrowthReferenceRepository(context: Context) {

    private val appContext = context.applicationContext
    private val cache = LinkedHashMap<Pair<GrowthMeasure, Sex>, LmsTable>()

    fun tableFor(measure: GrowthMeasure, sex: Sex): LmsTable =
        cache.getOrPut(measure to sex) { loadTable(measure, sex) }

    private fun loadTable(measure: GrowthMeasure, sex: Sex): LmsTable {
        // BOY maps to the code "1", and every other Sex value maps to "2".
        val sexCode = if (sex == Sex.BOY) "1" else "2"
        val points = ArrayList<LmsPoint>()
        appContext.assets.open(measure.assetFile).bufferedReader().useLinesSkippingHeader { lines ->
            lines.forEach { line ->
                if (line.isBlank()) return@forEach
                // sex,age_days,L,M,S
                val cols = line.split(",")
                // Rows for the other sex are skipped. A line with fewer than five fields, or with
                // a non-numeric field, throws and aborts the whole load.
                if (cols[0] != sexCode) return@forEach
                points += LmsPoint(
                    ageDays = cols[1].toInt(),
                    l = cols[2].toDouble(),
                    m = cols[3].toDouble(),
                    s = cols[4].toDouble(),
                )
            }
        }
        // Rows are sorted by age because LmsTable does a binary search on age. If no row matches
        // the sex, LmsTable's constructor throws on the empty list.
        return LmsTable(points.sortedBy { it.ageDays })
    }

    private inline fun BufferedReader.useLinesSkippingHeader(block: (Sequence<String>) -> Unit) {
        use {
            // Only the first line is dropped as a header. `use` closes the reader even when
            // parsing throws.
            readLine() // ignore l'entête
            block(it.lineSequence())
        }
    }
}
