/*
 * Checks the growth chart screen: switching between measures, the empty message for a measure
 * without data, tap selection with its detail card, and pinch zoom. The zoom test mounts
 * ChartPointerInputHandler alone in a bare Box. It then reads the scale and pan states the handler
 * writes, with no app data involved.
 */
package com.cybelix.app

import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.test.click
import androidx.compose.ui.test.pinch
import androidx.compose.ui.test.percentOffset
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cybelix.app.data.local.Sex
import com.cybelix.app.data.reference.LmsPoint
import com.cybelix.app.data.reference.LmsTable
import com.cybelix.app.ui.chart.ChartPointerInputHandler
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class GrowthChartTest {
    @get:Rule
    val rule = appRule()

    @Test
    fun chartSwitchesMeasureAndShowsTheTappedPoint() {
        runBlocking {
            val child = rule.app.childRepository.saveChild(name = "Lina", sex = Sex.GIRL, birthDate = LocalDate.of(2024, 1, 1))
            rule.app.measurementRepository.saveMeasurement(null, child.id, LocalDate.of(2024, 3, 1), 5.2, 57.4, null, null)
        }
        rule.clickText("Lina")
        rule.clickText("Courbes")
        // The zoom hint only appears once a chart is drawn, so it marks the chart as ready.
        rule.waitForText("Pincer zoomer", substring = true)

        rule.onNodeWithText("Périmètre crânien").performClick()
        // The child has a weight and a height but no head circumference, so that tab shows the
        // empty message.
        rule.waitForText("Ajoutez au moins une mesure de périmètre crânien pour afficher le graphique.")

        rule.onNodeWithText("Taille").performClick()
        rule.waitForText("Pincer zoomer", substring = true)
        // A tap at 75% across and 70% down is expected to land on the only height point, taken on
        // 1 March 2024.
        rule.onRoot().performTouchInput { click(percentOffset(0.75f, 0.7f)) }
        rule.waitForText("01/03/2024")
        // The card shows the height with two decimals and a percentile label after a dash.
        rule.onNodeWithText("57.40 cm").assertExists()
        rule.onNodeWithText("— P", substring = true).assertExists()
        // Tapping the card clears the selection.
        rule.onNodeWithText("01/03/2024").performClick()
        // The card's date disappears once the selection is cleared.
        rule.waitForNoText("01/03/2024")
    }

    @Test
    fun pinchZoomsAroundTheFingers() {
        val scale = mutableStateOf(1f)
        val panDays = mutableStateOf(0f)
        // A two-point reference table and a single measurement are all the input the handler needs
        // here.
        val table = LmsTable(listOf(LmsPoint(0, 1.0, 10.0, 0.0), LmsPoint(1000, 1.0, 10.0, 0.0)))
        val handler = ChartPointerInputHandler(1000, table, listOf(100 to 10.0), scale, panDays, mutableStateOf(null))
        rule.runOnUiThread {
            // pointerInput(Unit) starts the handler once and keeps it across recompositions.
            rule.activity.setContent { Box(Modifier.fillMaxSize().pointerInput(Unit) { handler.invoke(this) }) }
        }
        // Spreading the fingers around 3/4 of the width from a span of 0.1 to 0.2 doubles the zoom;
        // day 750 stays under them, so the window becomes 375..875.
        rule.onRoot().performTouchInput {
            // One finger moves from 0.7 to 0.65 of the width and the other from 0.8 to 0.85, so
            // the centre stays at 0.75 while the span doubles.
            pinch(percentOffset(0.7f, 0.5f), percentOffset(0.65f, 0.5f), percentOffset(0.8f, 0.5f), percentOffset(0.85f, 0.5f))
        }
        rule.waitForIdle()
        assertEquals(2f, scale.value, 0.01f)
        // At scale 2 the window is 500 days wide; keeping day 750 at 0.75 of that width gives a
        // start of 750 − 0.75 × 500 = 375.
        assertEquals(375f, panDays.value, 2f)
    }
}
