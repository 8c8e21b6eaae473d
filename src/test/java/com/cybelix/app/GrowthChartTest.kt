package com.cybelix.app

import androidx.compose.ui.test.click
import androidx.compose.ui.test.percentOffset
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cybelix.app.data.local.Sex
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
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
        rule.waitForText("Pincer zoomer", substring = true)

        rule.onNodeWithText("Périmètre crânien").performClick()
        rule.waitForText("Ajoutez au moins une mesure de périmètre crânien pour afficher le graphique.")

        rule.onNodeWithText("Taille").performClick()
        rule.waitForText("Pincer zoomer", substring = true)
        rule.onRoot().performTouchInput { click(percentOffset(0.75f, 0.7f)) }
        rule.waitForText("01/03/2024")
        rule.onNodeWithText("57.40 cm").assertExists()
        rule.onNodeWithText("— P", substring = true).assertExists()
        // Tapping the card clears the selection.
        rule.onNodeWithText("01/03/2024").performClick()
        rule.waitForNoText("01/03/2024")
    }
}
