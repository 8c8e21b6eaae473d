/*
 * Draws an interactive growth chart for one child: chips pick a measure, the child's measurements
 * for it become (age in days, value) points, and these are plotted over percentile curves and
 * shaded bands taken from an LmsTable. ChartWithAxes keeps the zoom scale, pan offset and selected
 * point as Compose state. Both the drawing and the tap handler turn that state into the visible
 * X/Y window through computeVisibleWindow. Axis labels sit beside and below the Canvas, sharing a
 * 56dp left gutter, and a tapped point opens a card with its date, value and percentile.
 */
package com.cybelix.app.ui.chart

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.cybelix.app.data.local.ChildEntity
import com.cybelix.app.data.local.MeasurementEntity
import com.cybelix.app.data.reference.GrowthMeasure
import com.cybelix.app.data.reference.GrowthReferenceRepository
import com.cybelix.app.data.reference.LmsTable
import com.cybelix.app.data.reference.standardNormalCdf
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

// Z-scores of the reference percentile curves drawn on the chart.
private val referenceZScores = listOf(
    -1.881 to "P3",
    -1.036 to "P15",
    0.0 to "P50",
    1.036 to "P85",
    1.881 to "P97",
)

// Visible age range for the current zoom/pan, and a Y range fitting the reference
// curves and child points inside it, with a 10% margin.
internal fun computeVisibleWindow(
    xMax: Int,
    scale: Float,
    panDays: Float,
    table: LmsTable,
    childPoints: List<Pair<Int, Double>>,
): VisibleWindow {
    // At scale 1 the span is the whole range; at scale 2 with xMax 400 it is 200 days. A pan of
    // 300 is then clamped to 200, so the window becomes 200..400 and never runs past xMax.
    val span = xMax / scale
    val start = panDays.coerceIn(0f, (xMax - span).coerceAtLeast(0f))
    val end = start + span
    // Reference curves are only sampled up to the table's last age, so ages beyond it contribute
    // no reference values to the Y range.
    val referenceEnd = min(end, table.maxAgeDays.toFloat())
    // Each of the five curves is sampled at 41 evenly spaced ages; ages for which valueForZ
    // returns null are dropped.
    val referenceValues = if (referenceEnd > start) {
        referenceZScores.flatMap { (z, _) ->
            (0..40).mapNotNull { step ->
                table.valueForZ(((referenceEnd - start) * step / 40 + start).toInt(), z)
            }
        }
    } else {
        // The window lies wholly past the reference table, so only child points set the Y range.
        emptyList()
    }
    // A one-day slack keeps points sitting just outside the edges in the range, since ages are
    // whole days while the edges are fractional.
    val childValues = childPoints
        .filter { it.first >= start - 1 && it.first <= end + 1 }
        .map { it.second }
    val values = referenceValues + childValues
    // With no values at all the range falls back to 0..1, which the margin turns into 0..1.1.
    val lowest = values.minOrNull() ?: 0.0
    val highest = values.maxOrNull() ?: 1.0
    val range = highest - lowest
    // The margin is 10% of the spread: values 3.0..9.0 give 2.4..9.6. A single flat value such as
    // 5.0 has zero spread, so a fixed margin of 1 gives 4..6 instead of an empty range.
    val margin = if (range <= 0.0) 1.0 else 0.1 * range
    // The lower bound is floored at zero, so the axis never shows negative measurements.
    return VisibleWindow(start, end, max(0.0, lowest - margin), highest + margin)
}

@Composable
fun GrowthChartScreen(
    child: ChildEntity,
    measurements: List<MeasurementEntity>,
    referenceRepository: GrowthReferenceRepository,
) {
    // Weight is selected first. The choice survives recomposition but not leaving the composition.
    var selectedMeasure by remember { mutableStateOf(GrowthMeasure.WEIGHT) }
    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            GrowthMeasure.entries.forEach { measure ->
                FilterChip(
                    selected = selectedMeasure == measure,
                    onClick = { selectedMeasure = measure },
                    label = { Text(measure.displayName, style = MaterialTheme.typography.labelSmall) },
                )
            }
        }

        val measure = selectedMeasure
        // Recomputed only when the measurement list or the measure changes.
        val points = remember(measurements, measure) {
            measurements.mapNotNull { entity ->
                val value = when (measure) {
                    GrowthMeasure.WEIGHT -> entity.weightKg
                    GrowthMeasure.HEIGHT -> entity.heightCm
                    GrowthMeasure.HEAD_CIRCUMFERENCE -> entity.headCircumferenceCm
                } ?: return@mapNotNull null
                // Age is whole days since birth. Entries dated before the birth date give a
                // negative age and are dropped.
                val ageDays = (entity.dateEpochDay - child.birthDateEpochDay).toInt()
                if (ageDays < 0) null else ageDays to value
            }.sortedBy { it.first }
        }
        // The table is looked up again on each recomposition, matching the current measure and the
        // child's sex.
        val table = referenceRepository.tableFor(measure, child.sex)

        // The chart needs at least one point, because ChartWithAxes calls last() on the list.
        if (points.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(
                    "Ajoutez au moins une mesure de " +
                        measure.displayName.lowercase() + " pour afficher le graphique."
                )
            }
        } else {
            // Keyed on the measure so zoom, pan and selection reset when switching.
            key(measure) {
                ChartWithAxes(
                    table = table,
                    childPoints = points,
                    childBirthEpochDay = child.birthDateEpochDay,
                    unit = measure.unit,
                    measureCoveredBeyondReference = points.last().first > table.maxAgeDays,
                )
            }
        }
    }
}

@Composable
private fun ChartWithAxes(
    table: LmsTable,
    childPoints: List<Pair<Int, Double>>,
    childBirthEpochDay: Long,
    unit: String,
    measureCoveredBeyondReference: Boolean,
) {
    // Full X range in days: last measurement plus a margin, at least one year.
    val xMax = (childPoints.last().first + max(30, childPoints.last().first / 20))
        .coerceAtLeast(365)
    var scale by remember { mutableStateOf(1f) }   // 1 = whole range, >1 = zoomed
    var panDays by remember { mutableStateOf(0f) } // left edge, in days
    // Holds the point shown in the detail card; null when no card is shown.
    var selectedPoint by remember { mutableStateOf<Pair<Int, Double>?>(null) }

    val (visibleStart, visibleEnd, visibleYMin, visibleYMax) =
        computeVisibleWindow(xMax, scale, panDays, table, childPoints)

    // Curves end at the table's last age even when the window extends further.
    val referenceEnd = visibleEnd.coerceAtMost(table.maxAgeDays.toFloat())
    // Uses 81 samples per curve, twice the density computeVisibleWindow uses for the Y range. It
    // is recomputed only when the table or the visible start or end changes.
    val referenceCurves = remember(table, visibleStart, referenceEnd) {
        referenceZScores.map { (z, label) ->
            val samples = if (referenceEnd <= visibleStart) emptyList()
            else List(81) { step ->
                val ageDays = (visibleStart + (referenceEnd - visibleStart) * step / 80f).toInt()
                table.valueForZ(ageDays, z)?.let { ageDays to it }
            }.filterNotNull()
            label to samples
        }
    }

    val referenceLineColor = MaterialTheme.colorScheme.secondary
    val childLineColor = MaterialTheme.colorScheme.primary
    val gridColor = MaterialTheme.colorScheme.outlineVariant

    Column(Modifier.fillMaxSize().padding(16.dp)) {
        if (measureCoveredBeyondReference) {
            Text(
                "Au-delà de " + formatAge(table.maxAgeDays) +
                    ", l'OMS ne publie pas de courbe de référence pour cette mesure.",
                modifier = Modifier.padding(bottom = 8.dp),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Gesture hint: pinch to zoom, drag to move, touch for details.
        Text(
            "Pincer zoomer · glisser naviguer · toucher pour le détail",
            modifier = Modifier.padding(bottom = 4.dp),
            style = MaterialTheme.typography.labelSmall,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
        )
        BoxWithConstraints(Modifier.weight(1f)) {
            // One Y label per 28dp of height, between 5 and 10 labels.
            val ySteps = ((maxHeight / 28.dp).toInt()).coerceIn(5, 10) - 1
            Row(Modifier.fillMaxSize()) {
                YAxisLabels(visibleYMin, visibleYMax, unit, ySteps)
                Canvas(
                    Modifier
                        .fillMaxSize()
                        .weight(1f)
                        .clipToBounds()
                        .pointerInput(xMax, childPoints, table) {
                            coroutineScope {
                                // Pinch to zoom, drag to pan.
                                launch {
                                    detectTransformGestures { _, pan, zoom, _ ->
                                        scale = (scale * zoom).coerceAtLeast(1f)
                                        val span = xMax / scale
                                        // Horizontal drag pixels become days in proportion to the
                                        // span, and are subtracted so dragging right shows earlier
                                        // ages. Width 1000px, span 200 days and a 100px drag move
                                        // the left edge back 20 days.
                                        panDays = (panDays - pan.x / size.width * span)
                                            .coerceIn(0f, (xMax - span).coerceAtLeast(0f))
                                    }
                                }
                                // Tap selects the child point closest horizontally.
                                launch {
                                    detectTapGestures { offset ->
                                        val window = computeVisibleWindow(xMax, scale, panDays, table, childPoints)
                                        // Only horizontal distance counts, and childPoints is
                                        // never empty here, so any tap selects the nearest point
                                        // in time, even one far away.
                                        selectedPoint = childPoints.minByOrNull { (age, _) ->
                                            abs((age - window.start) / (window.end - window.start) * size.width - offset.x)
                                        }
                                    }
                                }
                            }
                        }
                ) {
                    val xPix: (Int) -> Float = { age ->
                        (age - visibleStart) / (visibleEnd - visibleStart) * size.width
                    }
                    // Canvas Y grows downward, so the scale is inverted: visibleYMax maps to the
                    // top edge and visibleYMin to the bottom.
                    val yPix: (Double) -> Float = { value ->
                        (size.height * (1 - (value - visibleYMin) / (visibleYMax - visibleYMin))).toFloat()
                    }
                    // Horizontal grid lines, one per Y-axis label.
                    for (i in 0..ySteps) {
                        // ySteps + 1 lines evenly spaced from top to bottom, matching the
                        // SpaceBetween layout of the Y labels.
                        val y = size.height * i / ySteps
                        drawLine(gridColor, Offset(0f, y), Offset(size.width, y))
                    }
                    // Both bands use the same translucent fill. The P15–P85 area is covered twice,
                    // so it appears darker than the outer P3–P97 strip.
                    drawBand(referenceCurves, "P3", "P97", xPix, yPix, referenceLineColor.copy(alpha = 0.1f))
                    drawBand(referenceCurves, "P15", "P85", xPix, yPix, referenceLineColor.copy(alpha = 0.1f))
                    // Drawing order sets layering: grid, bands, reference lines, child line, child
                    // dots, then the selection ring on top.
                    referenceCurves.forEach { (_, samples) ->
                        samples.zipWithNext { (age0, value0), (age1, value1) ->
                            drawLine(
                                referenceLineColor,
                                Offset(xPix(age0), yPix(value0)),
                                Offset(xPix(age1), yPix(value1)),
                                strokeWidth = 1.dp.toPx(),
                            )
                        }
                    }
                    childPoints.zipWithNext { (age0, value0), (age1, value1) ->
                        drawLine(
                            childLineColor,
                            Offset(xPix(age0), yPix(value0)),
                            Offset(xPix(age1), yPix(value1)),
                            strokeWidth = 2.dp.toPx(),
                        )
                    }
                    childPoints.forEach { (age, value) ->
                        drawCircle(childLineColor, radius = 3.dp.toPx(), center = Offset(xPix(age), yPix(value)))
                    }
                    selectedPoint?.let { (age, value) ->
                        drawCircle(
                            childLineColor,
                            radius = 6.dp.toPx(),
                            center = Offset(xPix(age), yPix(value)),
                            style = Stroke(width = 2.dp.toPx()),
                        )
                    }
                }
            }
            // The card is drawn after the Row inside the same box, so it overlays the plot.
            selectedPoint?.let { (ageDays, value) ->
                // Reserve the Y-axis gutter so the card does not sit under the labels.
                SelectedPointCard(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(start = 60.dp, top = 4.dp),
                    childBirthEpochDay = childBirthEpochDay,
                    ageDays = ageDays,
                    value = value,
                    unit = unit,
                    table = table,
                    onDismiss = { selectedPoint = null },
                )
            }
        }
        // Labels follow the same visible window as the plot, so they move with zoom and pan.
        XAxisLabels(visibleStart, visibleEnd)
    }
}

@Composable
private fun SelectedPointCard(
    modifier: Modifier = Modifier,
    childBirthEpochDay: Long,
    ageDays: Int,
    value: Double,
    unit: String,
    table: LmsTable,
    onDismiss: () -> Unit,
) {
    // The date is rebuilt by adding the age back to the birth day.
    val date = LocalDate.ofEpochDay(childBirthEpochDay + ageDays)
    // No percentile outside the ages covered by the reference table.
    val percentile = if (!table.isAgeCovered(ageDays)) null else table.zForValue(ageDays, value)
        ?.let { (standardNormalCdf(it) * 100).roundToInt().coerceIn(0, 100) }
    // Tapping anywhere on the card clears the selection and hides it.
    Card(
        modifier = modifier,
        onClick = onDismiss,
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
    ) {
        Row(
            Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Bottom,
        ) {
            Text(
                date.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")),
                style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold,
            )
            Text(
                String.format("%.2f %s", value, unit),
                color = MaterialTheme.colorScheme.secondary,
                style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold,
            )
            percentile?.let { p ->
                Text(
                    "— P$p OMS",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}

internal fun DrawScope.drawBand(
    curves: List<Pair<String, List<Pair<Int, Double>>>>,
    lowerLabel: String, upperLabel: String,
    xPix: (Int) -> Float, yPix: (Double) -> Float, color: Color,
) {
    // Each bound is looked up by label; a missing label or an empty curve leaves nothing drawn.
    val lower = curves.firstOrNull { it.first == lowerLabel }?.second ?: return
    val upper = curves.firstOrNull { it.first == upperLabel }?.second ?: return
    if (lower.isEmpty() || upper.isEmpty()) return
    // The outline runs left to right along the lower curve, then back along the upper curve in
    // reverse. Closing it gives a polygon filling the space between them.
    val path = Path().apply {
        lower.forEachIndexed { i, (age, value) ->
            if (i == 0) moveTo(xPix(age), yPix(value)) else lineTo(xPix(age), yPix(value))
        }
        upper.asReversed().forEach { (age, value) -> lineTo(xPix(age), yPix(value)) }
        close()
    }
    drawPath(path, color)
}

@Composable
private fun YAxisLabels(yMin: Double, yMax: Double, unit: String, ySteps: Int) {
    // The 56dp width is the gutter that XAxisLabels pads past and that the detail card's start
    // padding clears.
    Column(
        Modifier.width(56.dp).fillMaxSize(),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start,
    ) {
        // The top label is visibleYMax and the bottom visibleYMin. There are ySteps + 1 labels,
        // each at an equal fraction of the range.
        for (i in ySteps downTo 0) {
            val value = yMin + (yMax - yMin) * i / ySteps
            Text(String.format("%.1f %s", value, unit), style = MaterialTheme.typography.labelSmall)
        }
    }
}

/**
 * Thresholds are inclusive: exactly 14 days still counts as days and exactly 730 as months. Both
 * the X axis and the one-argument formatAge use this choice.
 */
private fun ageUnitFor(rangeDays: Float): AgeUnit = when {
    rangeDays <= 14f -> AgeUnit.DAYS
    rangeDays <= 60f -> AgeUnit.WEEKS
    rangeDays <= 730f -> AgeUnit.MONTHS
    else -> AgeUnit.YEARS
}

@Composable
private fun XAxisLabels(visibleStart: Float, visibleEnd: Float) {
    // Pick a unit fitting the visible range so adjacent labels stay distinct.
    val rangeDays = visibleEnd - visibleStart
    val unit = ageUnitFor(rangeDays)
    // Skip the Y-axis gutter so the first label aligns with the plot's left edge.
    Row(
        Modifier.fillMaxWidth().padding(start = 56.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // Six labels mark the window's edges and its fifths. A 0..200 day window uses months and
        // reads 0m 2m 3m 4m 6m 7m.
        for (i in 0..5) {
            val ageDays = (visibleStart + rangeDays * i / 5f).toInt()
            Text(formatAge(ageDays, unit), style = MaterialTheme.typography.labelSmall)
        }
    }
}

/**
 * The unit comes from the age itself, so 400 days is shown in years as "1a".
 */
private fun formatAge(ageDays: Int): String = formatAge(ageDays, ageUnitFor(ageDays.toFloat()))

private fun formatAge(ageDays: Int, unit: AgeUnit): String = when (unit) {
    AgeUnit.DAYS -> "${ageDays}j"
    // Weeks are rounded, so 10 days shows as 1sem.
    AgeUnit.WEEKS -> "${(ageDays / 7.0).roundToInt()}sem"
    // Months round up, so 45 days (1.48 months) shows as 2m and only day 0 shows 0m.
    AgeUnit.MONTHS -> "${ceil(ageDays / 30.4375).toInt()}m"
    // Years are rounded to a whole number through the %.0f format.
    AgeUnit.YEARS -> String.format("%.0fa", ageDays / 365.25)
}
