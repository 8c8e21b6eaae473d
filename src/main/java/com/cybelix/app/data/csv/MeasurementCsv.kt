/*
 * Converts a child's measurements to CSV text and back: export writes one line per entity, parse
 * turns lines into rows, and records splits text into cells while honouring quotes. Export quotes
 * only the note, and records undoes that quoting, so a non-empty note written by export reads back
 * unchanged.
 */
package com.cybelix.app.data.csv

import com.cybelix.app.data.local.MeasurementEntity
import java.time.LocalDate

/**
 * CSV of a child's measurements: a header line, then one line per measurement (ISO date, weight
 * kg, height cm, head circumference cm, note). Values use a decimal point; an empty cell is an
 * absent value; a cell holding a comma, a quote or a line break is quoted, quotes doubled.
 */
object MeasurementCsv {

    data class Row(
        val date: LocalDate,
        val weightKg: Double?,
        val heightCm: Double?,
        val headCircumferenceCm: Double?,
        val note: String?,
    )

    private const val HEADER = "date,weight_kg,height_cm,head_circumference_cm,note"

    fun export(measurements: List<MeasurementEntity>): String = buildString {
        append(HEADER).append('\n')
        // Double.toString uses a point and never a comma, so value cells need no quoting; 3.5 is
        // written as 3.5 and 12 as 12.0.
        measurements.forEach { m ->
            val cells = listOf(
                LocalDate.ofEpochDay(m.dateEpochDay).toString(),
                m.weightKg?.toString().orEmpty(),
                m.heightCm?.toString().orEmpty(),
                m.headCircumferenceCm?.toString().orEmpty(),
                quote(m.note.orEmpty()),
            )
            append(cells.joinToString(",")).append('\n')
        }
    }

    /**
     * Lines whose first cell is not a date (the header among them) or whose value cell is not a
     * number are skipped.
     */
    fun parse(text: String): List<Row> = records(text).mapNotNull { cells ->
        val date = runCatching { LocalDate.parse(cells[0].trim()) }.getOrNull() ?: return@mapNotNull null
        // Value cells sit at indexes 1 to 3; a short line leaves the missing ones null. One
        // non-numeric value, such as abc, drops the whole line through the return to mapNotNull.
        val values = (1..3).map { i ->
            val cell = cells.getOrNull(i)?.trim().orEmpty()
            if (cell.isEmpty()) null else cell.toDoubleOrNull() ?: return@mapNotNull null
        }
        // The note is not trimmed, and an empty one becomes null; cells beyond the fifth are
        // ignored.
        Row(date, values[0], values[1], values[2], cells.getOrNull(4)?.ifEmpty { null })
    }

    private fun quote(cell: String): String =
        if (cell.any { it == ',' || it == '"' || it == '\n' || it == '\r' }) {
            "\"" + cell.replace("\"", "\"\"") + "\""
        } else {
            cell
        }

    /**
     * Scans character by character. Inside quotes every character is kept and a doubled quote
     * yields one quote; outside, a comma ends a cell, a line feed ends a record and a carriage
     * return is dropped, so CRLF lines read like LF lines. Example: x,"a""b" gives the cells x and
     * a"b.
     */
    private fun records(text: String): List<List<String>> {
        val records = mutableListOf<List<String>>()
        var cells = mutableListOf<String>()
        val cell = StringBuilder()
        var quoted = false
        var i = 0
        while (i < text.length) {
            val c = text[i]
            when {
                quoted && c == '"' && text.getOrNull(i + 1) == '"' -> { cell.append('"'); i++ }
                c == '"' -> quoted = !quoted
                quoted -> cell.append(c)
                c == ',' -> { cells.add(cell.toString()); cell.clear() }
                c == '\n' -> {
                    cells.add(cell.toString()); cell.clear()
                    records.add(cells); cells = mutableListOf()
                }
                c != '\r' -> cell.append(c)
            }
            i++
        }
        // Emits a last line that has no line feed; text ending in a line feed adds no empty
        // record.
        if (cell.isNotEmpty() || cells.isNotEmpty()) {
            cells.add(cell.toString())
            records.add(cells)
        }
        return records
    }
}
