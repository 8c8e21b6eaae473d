/*
 * Tests measurement CSV export and import from a child's detail menu. Data is seeded through the
 * repositories and the child is opened on screen. The system file picker is then answered with a
 * temp file's URI, so the app writes or reads that file and reports a count in a toast.
 */
package com.cybelix.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cybelix.app.data.local.Sex
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class CsvTransferTest {
    @get:Rule
    val rule = appRule()

    /**
     * Seeds a child with one measurement whose note holds a comma and quotes, opens the child,
     * waits for its 5.2 kg row and returns the child's id.
     */
    private fun openChildWithMeasurement(): String = runBlocking {
        val child = rule.app.childRepository.saveChild(name = "Inès", sex = Sex.GIRL, birthDate = LocalDate.of(2024, 1, 1))
        rule.app.measurementRepository.saveMeasurement(null, child.id, LocalDate.of(2024, 3, 1), 5.2, 57.4, null, "bien, \"calme\"")
        child.id
    }.also {
        rule.clickText("Inès")
        rule.waitForText("5.2 kg")
    }

    /** Picks a menu entry and answers the system picker it opens with the given file. */
    private fun pickFile(menuEntry: String, file: File) {
        rule.onNodeWithContentDescription("Plus").performClick()
        rule.clickText(menuEntry)
        // Robolectric records the picker activity that the menu entry launched. Answering it on
        // the UI thread delivers RESULT_OK with the file's URI.
        val picker = shadowOf(rule.activity).nextStartedActivityForResult
        rule.runOnUiThread {
            shadowOf(rule.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
    }

    private fun waitForToast(text: String) = rule.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun exportWritesTheChildsMeasurementsToThePickedFile() {
        val childId = openChildWithMeasurement()
        runBlocking { rule.app.measurementRepository.saveMeasurement(null, childId, LocalDate.of(2024, 4, 1), 6.0, null, null, null) }
        rule.waitForText("6 kg")
        val file = File.createTempFile("mesures", ".csv")
        pickFile("Exporter", file)
        // Both stored measurements must be counted as exported.
        waitForToast("Export terminé (2 mesures)")
        // Rows come newest first, and an empty cell stands for a missing value. The note is quoted
        // with each inner quote doubled, so bien, "calme" becomes "bien, ""calme""". The weight
        // prints as 6.0 in the file but as 6 kg on screen.
        assertEquals(
            listOf("date,weight_kg,height_cm,head_circumference_cm,note", "2024-04-01,6.0,,,", "2024-03-01,5.2,57.4,,\"bien, \"\"calme\"\"\""),
            file.readLines(),
        )
    }

    @Test
    fun importUpdatesTheRowOfTheSameDateAndAddsTheOthers() {
        openChildWithMeasurement()
        // The 2024-03-01 row matches the seeded measurement's date, while the 2024-04-01 row is
        // new.
        val file = File.createTempFile("mesures", ".csv").apply {
            writeText("date,weight_kg,height_cm,head_circumference_cm,note\n2024-03-01,5.4,,,\n2024-04-01,6.1,60.5,40,\n")
        }
        pickFile("Importer", file)
        // Both rows count as imported, the updated one included.
        waitForToast("2 mesures importées")
        rule.waitForText("6.1 kg")
        rule.onNodeWithText("5.4 kg").assertExists()
        // The seeded 5.2 kg was replaced by 5.4 kg rather than kept beside it.
        rule.onNodeWithText("5.2 kg").assertDoesNotExist()
    }
}
