/*
 * Drives the children screens through the UI to add, rename and delete children and to refuse a
 * blank name. A repository-level check shows that deleting only hides a child from the list, while
 * its row stays for sync.
 */
package com.cybelix.app

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cybelix.app.data.local.Sex
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ChildrenTest {
    @get:Rule
    val rule = appRule()

    @Test
    fun addEditAndDeleteChildren() {
        rule.clickAddChild()
        // The date is typed as month, day and year digits: "03152024" is 15 March 2024, which the
        // list shows as 15/03/2024.
        rule.fillChildForm("Léo", "Garçon", "03152024")
        rule.clickText("Enregistrer")
        // Matched as a substring, so the row's text may hold more around the sex and birth date.
        rule.waitForText("Garçon · né(e) le 15/03/2024", substring = true)

        rule.clickAddChild()
        rule.fillChildForm("Emma", "Fille", "07012025")
        rule.clickText("Enregistrer")
        rule.waitForText("Fille · né(e) le 01/07/2025", substring = true)
        // Adding the second child must leave the first one in the list.
        rule.onNodeWithText("Léo").assertExists()

        // Edit Emma's name from her detail screen.
        rule.clickText("Emma")
        rule.waitForText("Mesures")
        rule.onNodeWithContentDescription("Modifier").performClick()
        // This matches the editable field that still holds the old name. Waiting for it ensures
        // the edit form has loaded the stored child before its text is replaced.
        val nameField = hasSetTextAction() and hasText("Emma")
        rule.waitUntil(10_000) { rule.onAllNodes(nameField).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(nameField).performTextReplacement("Emma-Rose")
        rule.clickText("Enregistrer")
        rule.waitForText("Emma-Rose")

        // Delete Léo: the dialog's cancel keeps him, its confirm removes him and goes back.
        rule.onNodeWithContentDescription("Retour").performClick()
        // The child is opened again from the list after going back.
        rule.clickText("Léo")
        rule.waitForText("Mesures")
        rule.onNodeWithContentDescription("Supprimer l'enfant").performClick()
        // The first confirmation is cancelled, so the delete icon must still be there for the
        // second attempt.
        rule.clickText("Annuler")
        rule.onNodeWithContentDescription("Supprimer l'enfant").performClick()
        rule.clickText("Supprimer")
        rule.waitForText("Liste des enfants")
        rule.waitForNoText("Léo")
        rule.onNodeWithText("Emma-Rose").assertExists()
    }

    @Test
    fun emptyNameCannotBeSaved() {
        rule.clickAddChild()
        rule.waitForText("Prénom")
        rule.onNodeWithText("Enregistrer").assertIsNotEnabled()
        // Three spaces count as a blank name, so the save button stays disabled.
        rule.onNodeWithText("Prénom").performTextReplacement("   ")
        rule.onNodeWithText("Enregistrer").assertIsNotEnabled()
    }

    @Test
    fun deletedChildLeavesTheListButStaysForSync() = runBlocking {
        // Works on the repository and DAO directly, without the UI, inside runBlocking.
        val repository = rule.app.childRepository
        val child = repository.saveChild(name = "Zoé", sex = Sex.GIRL, birthDate = LocalDate.of(2024, 1, 2))
        assertEquals(listOf("Zoé"), repository.observeChildren().first().map { it.name })
        repository.deleteChild(child)
        assertEquals(emptyList<String>(), repository.observeChildren().first().map { it.name })
        val dao = rule.app.database.childDao
        // getAllForSync still returns the deleted row, flagged as deleted, although
        // observeChildren already leaves it out.
        assertEquals(listOf(true), dao.getAllForSync().map { it.deleted })
    }
}
