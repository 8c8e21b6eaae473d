/*
 * Turns the current measurements into CSV text, writes it to the chosen Uri and shows a toast with
 * the number of measurements.
 */
package com.cybelix.app.ui.children

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.State
import com.cybelix.app.data.csv.MeasurementCsv
import com.cybelix.app.data.local.MeasurementEntity

internal class ExportMeasurementsBlock(
    private val context: Context,
    private val uri: Uri,
    private val measurements: State<List<MeasurementEntity>>,
) {
    suspend fun run() {
        val csv = MeasurementCsv.export(measurements.value)
        // use closes the stream after writing, and toByteArray encodes the text as UTF-8.
        context.contentResolver.openOutputStream(uri)?.use { os -> os.write(csv.toByteArray()) }
        // The count in the message is read again from measurements.value.
        Toast.makeText(
            context,
            "Export terminé (${measurements.value.size} mesures)",
            Toast.LENGTH_SHORT,
        ).show()
    }
}
