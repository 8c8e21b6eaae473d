/*
 * Renders a child's growth measurements as a scrollable table with a header row, one row per
 * measurement, and a confirmation dialog before deletion. MeasurementListContent sorts the list
 * and holds the only local state, the measurement awaiting confirmation. Rows only set that state,
 * and the dialog calls onDelete and then clears it. Each row works out the child's age in days on
 * the measurement date and passes each recorded value through percentileLabel, which picks the
 * reference table for that measure and sex and turns a z-score into a percentile. Header and row
 * cells share the weight constants and the fixed delete-column width so that values line up under
 * their headings.
 */
package com.cybelix.app.ui.measurements

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.cybelix.app.data.local.ChildEntity
import com.cybelix.app.data.local.MeasurementEntity
import com.cybelix.app.data.local.Sex
import com.cybelix.app.data.reference.GrowthMeasure
import com.cybelix.app.data.reference.GrowthReferenceRepository
import com.cybelix.app.data.reference.standardNormalCdf

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale

import kotlin.math.roundToInt

// Column weights for the date cell and the value cells.
private val dateWeight: Float = 1.1f
/**
 * With one date column and three value columns, the weights sum to 4.1. The date column gets
 * 1.1/4.1 of the width left after the 40 dp delete column, and each value column gets 1/4.1.
 */
private val valueWeight: Float = 1.0f

// Space reserved at the end for the "delete" button, kept outside of weights.
private val deleteColumnWidth: Dp = 40.dp

/**
 * Measurement list displayed as a compact "table": columns are the values, each row is a
 * measurement, most recent first. The percentile badge appears below the value (two-line cell).
 * Unrecorded values display an em dash. Tapping a row opens the edit screen, and the delete
 * button asks for confirmation before deleting.
 */
@Composable
fun MeasurementListContent(
    child: ChildEntity,
    measurements: List<MeasurementEntity>,
    referenceRepository: GrowthReferenceRepository,
    onEdit: (measurementId: String) -> Unit,
    onDelete: (MeasurementEntity) -> Unit,
) {
    // Null means no dialog is shown. It holds the whole entity rather than its id so the dialog
    // can show its date and hand it straight to onDelete. It uses plain remember, so a
    // configuration change loses a pending confirmation.
    var measurementPendingDelete by remember { mutableStateOf<MeasurementEntity?>(null) }

    // The dialog sits inside the non-empty branch, so it can only appear while at least one
    // measurement is listed.
    if (measurements.isEmpty()) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            Text("Aucune mesure enregistrée pour l'instant.")
        }
    } else {
        Column(modifier = Modifier.fillMaxSize()) {
            TableHeaderRow()
            HorizontalDivider()
            LazyColumn {
                // Newest first, by epoch day. sortedByDescending is stable, so same-day
                // measurements keep their incoming order. The id key keeps item identity across
                // reorders, and LazyColumn requires these ids to be unique.
                items(
                    measurements.sortedByDescending { it.dateEpochDay },
                    key = { it.id },
                ) { measurement ->
                    MeasurementRow(
                        child = child,
                        measurement = measurement,
                        growthReferenceRepository = referenceRepository,
                        onClick = { onEdit(measurement.id) },
                        onDeleteClick = { measurementPendingDelete = measurement },
                    )
                    HorizontalDivider()
                }
            }
        }

        // The dialog stays up while a measurement is pending; its date is shown as two-digit day,
        // two-digit month and four-digit year.
        measurementPendingDelete?.let { measurement ->
            val dateLabel = LocalDate.ofEpochDay(measurement.dateEpochDay)
                .format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
            // A dismiss request (back or outside tap) and "Annuler" both only clear the state.
            // "Supprimer" calls onDelete before clearing, so the callback always receives the
            // confirmed entity.
            AlertDialog(
                onDismissRequest = { measurementPendingDelete = null },
                confirmButton = {
                    TextButton(onClick = {
                        onDelete(measurement)
                        measurementPendingDelete = null
                    }) { Text("Supprimer") }
                },
                dismissButton = {
                    TextButton(onClick = { measurementPendingDelete = null }) { Text("Annuler") }
                },
                title = { Text("Supprimer cette mesure ?") },
                text = { Text("La mesure du $dateLabel sera définitivement supprimée.") },
            )
        }
    }
}

@Composable
private fun TableHeaderRow() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // These weights must match the ones used in MeasurementRow, or headings drift away from
        // their columns.
        HeaderCell("Date", dateWeight)
        HeaderCell("Poids", valueWeight)
        HeaderCell("Taille", valueWeight)
        HeaderCell("P. crânien", valueWeight)
        // Keeps the delete column width so row values stay aligned under their headers.
        Box(modifier = Modifier.size(deleteColumnWidth))
    }
}

@Composable
private fun RowScope.HeaderCell(label: String, weight: Float) {
    Text(
        text = label,
        style = MaterialTheme.typography.labelMedium,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.weight(weight),
    )
}

@Composable
private fun MeasurementRow(
    child: ChildEntity,
    measurement: MeasurementEntity,
    growthReferenceRepository: GrowthReferenceRepository,
    onClick: () -> Unit,
    onDeleteClick: () -> Unit,
) {
    val date = LocalDate.ofEpochDay(measurement.dateEpochDay)
    // Days elapsed between birth and measurement: birth epoch day 100 and measurement epoch day
    // 130 give 30. A measurement dated before birth would be negative and is clamped to 0, so it
    // is looked up as day of birth.
    val ageInDaysAtMeasurement = (measurement.dateEpochDay - child.birthDateEpochDay)
        .toInt().coerceAtLeast(0)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Two-line date cell: the weekday abbreviation above a day/month/two-digit-year date.
        Column(modifier = Modifier.weight(dateWeight)) {
            Text(
                text = weekdayAbbreviation(date),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(
                text = date.format(DateTimeFormatter.ofPattern("dd/MM/yy")),
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        // An unrecorded value yields null for both value and percentile, so the cell shows an em
        // dash and no badge.
        ValueCell(
            modifier = Modifier.weight(valueWeight),
            value = measurement.weightKg?.let { "${formatWeightKg(it)} kg" },
            percentile = measurement.weightKg?.let {
                percentileLabel(growthReferenceRepository, GrowthMeasure.WEIGHT,
                    child.sex, ageInDaysAtMeasurement, it)
            },
        )
        ValueCell(
            modifier = Modifier.weight(valueWeight),
            value = measurement.heightCm?.let { "%.1f cm".format(it) },
            percentile = measurement.heightCm?.let {
                percentileLabel(growthReferenceRepository, GrowthMeasure.HEIGHT,
                    child.sex, ageInDaysAtMeasurement, it)
            },
        )
        ValueCell(
            modifier = Modifier.weight(valueWeight),
            value = measurement.headCircumferenceCm?.let { "%.1f cm".format(it) },
            percentile = measurement.headCircumferenceCm?.let {
                percentileLabel(growthReferenceRepository, GrowthMeasure.HEAD_CIRCUMFERENCE,
                    child.sex, ageInDaysAtMeasurement, it)
            },
        )

        // Same fixed width as the header spacer, keeping the weighted columns equal in both rows.
        Box(
            modifier = Modifier.size(deleteColumnWidth),
            contentAlignment = Alignment.Center,
        ) {
            // The icon button handles its own tap, so pressing it opens the confirmation instead
            // of triggering the row's onClick edit.
            IconButton(
                onClick = onDeleteClick,
                modifier = Modifier.size(deleteColumnWidth),
            ) {
                Icon(Icons.Filled.Delete, contentDescription = "Supprimer")
            }
        }
    }
}

@Composable
private fun ValueCell(modifier: Modifier, value: String?, percentile: String?) {
    Column(modifier = modifier) {
        Text(
            text = value ?: "—",
            style = MaterialTheme.typography.bodyMedium,
        )
        // The badge needs both the value and a percentile. The percentile is null when the age is
        // out of coverage or no z-score exists, and then only the value is shown.
        if (value != null && percentile != null) {
            // Modifier order shapes the badge. The top padding comes before the clip so it stays
            // outside the pill. The 999 dp corner radius rounds the ends fully, the background
            // fills the clipped shape, and the last padding sits inside it.
            Text(
                text = percentile,
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSecondaryContainer,
                modifier = Modifier
                    .padding(top = 2.dp)
                    .clip(RoundedCornerShape(999.dp))
                    .background(MaterialTheme.colorScheme.secondaryContainer)
                    .padding(horizontal = 6.dp, vertical = 1.dp),
            )
        }
    }
}

/**
 * Worked cases: 3.45 formats as "3.450" and becomes "3.45", and 4.0 formats as "4.000" and becomes
 * "4." and then "4". The trailing zeros are trimmed only after the fixed three decimals, so a
 * whole number such as 10 keeps its digits.
 */
private fun formatWeightKg(kg: Double): String {
    // 3 decimals for grams, without trailing zeros (the separator depends on the default locale).
    return "%.3f".format(kg).trimEnd('0').trimEnd('.', ',')
}

/** First 3 letters of the day's name in French, first letter capitalized. */
private fun weekdayAbbreviation(date: LocalDate): String {
    // French short day names can carry a trailing period, so take(3) keeps just the first three
    // letters before capitalizing.
    val day = date.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.FRENCH).take(3)
    return day.replaceFirstChar { it.uppercase() }
}

/**
 * Percentile label ("P50") displayed below the value, or null if the age is out of the table's
 * coverage or no z-score can be computed. Percentile = 100 × Φ(z-score), rounded and kept within
 * 0..100.
 */
private fun percentileLabel(
    growthReferenceRepository: GrowthReferenceRepository,
    measure: GrowthMeasure,
    sex: Sex,
    ageInDays: Int,
    measuredValue: Double,
): String? {
    val table = growthReferenceRepository.tableFor(measure, sex)
    // An age outside the table's range yields no badge rather than an extrapolated percentile.
    if (!table.isAgeCovered(ageInDays)) return null
    val z = table.zForValue(ageInDays, measuredValue) ?: return null
    // z = 0 gives Φ = 0.5, which makes "P50". z = 1 gives about 0.841, which makes "P84". z = −3
    // gives about 0.00135, which rounds to "P0".
    val percentile = (100 * standardNormalCdf(z)).roundToInt().coerceIn(0, 100)
    return "P$percentile"
}
