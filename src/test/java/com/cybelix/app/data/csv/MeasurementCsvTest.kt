/*
 * Checks MeasurementCsv's export and parse round trip and how leniently parse reads hand-written
 * CSV text.
 */
package com.cybelix.app.data.csv

import com.cybelix.app.data.local.MeasurementEntity
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test

class MeasurementCsvTest {
    @Test
    fun exportThenParseGivesTheSameRowsBack() {
        // The note holds quotes, a comma and a newline, so the round trip passes only when export
        // quotes the field and parse reads the quoted multi-line value back.
        val note = "dit \"papa\", puis\nrit"
        val measurements = listOf(
            MeasurementEntity("a", "c", LocalDate.of(2024, 5, 2).toEpochDay(), 7.25, null, 42.0, note, 1L),
            MeasurementEntity("b", "c", LocalDate.of(2024, 1, 1).toEpochDay(), null, 50.5, null, null, 1L),
        )
        assertEquals(
            listOf(
                MeasurementCsv.Row(LocalDate.of(2024, 5, 2), 7.25, null, 42.0, note),
                MeasurementCsv.Row(LocalDate.of(2024, 1, 1), null, 50.5, null, null),
            ),
            MeasurementCsv.parse(MeasurementCsv.export(measurements)),
        )
    }

    @Test
    fun parseSkipsTheHeaderAndBadLinesAndReadsShortOrCrLfLines() {
        // The header and the slash-dated line are dropped, the non-numeric weight drops its line,
        // the spaces around 3.4 are trimmed, the short line's missing columns become null, and the
        // quoted note keeps its comma.
        val text = "date,weight_kg,height_cm,head_circumference_cm,note\r\n" +
            "01/02/2024,3.1,,,\r\n" +
            "2024-02-01,beaucoup,,,\r\n" +
            "2024-02-02, 3.4 ,\r\n" +
            "2024-02-03,,51,,\"a,b\""
        assertEquals(
            listOf(
                MeasurementCsv.Row(LocalDate.of(2024, 2, 2), 3.4, null, null, null),
                MeasurementCsv.Row(LocalDate.of(2024, 2, 3), null, 51.0, null, "a,b"),
            ),
            MeasurementCsv.parse(text),
        )
    }
}
