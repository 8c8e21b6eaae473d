/*
 * Reads a CSV file from a Uri, parses it into entries, saves each entry for childId and shows a
 * toast with the number of parsed entries.
 */
package com.cybelix.app.ui.children

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.State
import com.cybelix.app.CybeLixApp
import com.cybelix.app.data.csv.MeasurementCsv
import com.cybelix.app.data.local.MeasurementEntity

internal class ImportMeasurementsBlock(
    private val context: Context,
    private val uri: Uri,
    private val measurements: State<List<MeasurementEntity>>,
    private val app: CybeLixApp,
    private val childId: String,
) {
    suspend fun run() {
        // If the resolver returns no stream, text stays null, and the next check reports the error
        // and stops.
        val text = context.contentResolver.openInputStream(uri)?.bufferedReader()?.use { it.readText() }
        if (text == null) {
            Toast.makeText(context, "Impossible de lire le fichier", Toast.LENGTH_SHORT).show()
            return
        }
        val parsed = MeasurementCsv.parse(text)
        // A row dated like an existing measurement updates it instead of adding a new one.
        val byDate = measurements.value.associateBy { it.dateEpochDay }
        parsed.forEach { entry ->
            val existing = byDate[entry.date.toEpochDay()]
            // existing?.id is null when no current measurement has the entry's date.
            app.measurementRepository.saveMeasurement(
                existing?.id,
                childId,
                entry.date,
                entry.weightKg,
                entry.heightCm,
                entry.headCircumferenceCm,
                entry.note,
            )
        }
        // The count covers every parsed row, including rows that matched an existing date.
        Toast.makeText(context, "${parsed.size} mesures importées", Toast.LENGTH_SHORT).show()
    }
}
