/*
 * Exercises measurement entry on a child's detail screen: adding, editing, deleting, newest-first
 * ordering and the refusal of a value that isn't a number. Two AppRule extensions seed and open a
 * child, then fill the new-measurement form through its date picker.
 */
package com.cybelix.app

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cybelix.app.data.local.ChildEntity
import com.cybelix.app.data.local.Sex
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** A boy born on 1 January 2024, opened from the list. */
fun AppRule.openNewBoy(name: String): ChildEntity {
    // The child is saved straight to the repository and then opened from the list; waiting for
    // "Mesures" marks the detail screen as loaded.
    val child = runBlocking { app.childRepository.saveChild(name = name, sex = Sex.BOY, birthDate = LocalDate.of(2024, 1, 1)) }
    clickText(name)
    waitForText("Mesures")
    return child
}

/**
 * Opens the form, picks the date and replaces each labelled field's text. It then scrolls to the
 * save button, so the button is reached even when it lies below the visible part of the form.
 */
fun AppRule.addMeasurement(dateMmDdYyyy: String, vararg values: Pair<String, String>) {
    onNodeWithContentDescription("Ajouter une mesure").performClick()
    waitForText("Poids (kg)")
    pickDate("Date", dateMmDdYyyy)
    values.forEach { (field, value) -> onNodeWithText(field).performTextReplacement(value) }
    onNodeWithText("Enregistrer").performScrollTo().performClick()
}

@RunWith(AndroidJUnit4::class)
class MeasurementsTest {
    @get:Rule
    val rule = appRule()

    @Test
    fun addEditAndDeleteMeasurements() {
        rule.openNewBoy("Noé")
        // A comma is accepted as the decimal separator. The list shows the weight rounded to three
        // decimals, 3.346 kg, along with the percentile label P50.
        rule.addMeasurement("01012024", "Poids (kg)" to "3,3464")
        rule.waitForText("3.346 kg")
        rule.onNodeWithText("P50").assertExists()
        rule.addMeasurement("02012024", "Poids (kg)" to "4.5", "Taille (cm)" to "55")
        // The height is shown with one decimal, so 55 becomes 55.0 cm.
        rule.waitForText("55.0 cm")
        rule.onNodeWithText("4.5 kg").assertExists()
        // Dates show as day/month/two-digit year: "02012024" is 1 February 2024, shown as
        // 01/02/24.
        val newer = rule.onNodeWithText("01/02/24").fetchSemanticsNode().boundsInRoot.top
        val older = rule.onNodeWithText("01/01/24").fetchSemanticsNode().boundsInRoot.top
        // A smaller top means higher on screen, so the newer row must be listed first.
        assertTrue("newest first", newer < older)

        rule.onNodeWithText("01/01/24").performClick()
        // The edit form holds the full stored value 3.3464, not the rounded display.
        rule.waitForText("3.3464")
        rule.onNodeWithText("Poids (kg)").performTextReplacement("3.5")
        rule.onNodeWithText("Enregistrer").performScrollTo().performClick()
        rule.waitForText("3.5 kg")
        rule.waitForNoText("3.346 kg")

        // With the newest row first, the first delete icon belongs to the 4.5 kg row. The
        // text-matched "Supprimer" clicked next is the confirm button, not an icon's description.
        rule.onAllNodesWithContentDescription("Supprimer")[0].performClick()
        rule.clickText("Supprimer")
        rule.waitForNoText("4.5 kg")
        rule.onNodeWithText("3.5 kg").assertExists()
    }

    @Test
    fun aValueThatIsNotANumberIsRefused() {
        val child = rule.openNewBoy("Jules")
        rule.addMeasurement("01152024", "Poids (kg)" to "abc")
        // The error names the field and echoes the rejected text. The form stays open and nothing
        // is stored.
        rule.waitForText("Valeur invalide pour Poids : abc")
        rule.onNodeWithText("Nouvelle mesure").assertExists()
        assertEquals(0, runBlocking { rule.app.measurementRepository.observeForChild(child.id).first().size })
    }
}
