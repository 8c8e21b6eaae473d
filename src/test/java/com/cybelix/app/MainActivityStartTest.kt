/*
 * Launches MainActivity with no children, checks the first screen's title and empty-list prompt,
 * then prints its semantics tree.
 */
package com.cybelix.app

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MainActivityStartTest {
    @get:Rule
    val rule = appRule()

    @Test
    fun startShowsTheEmptyChildrenList() {
        rule.onNodeWithText("Croissance").assertExists()
        // This is the prompt shown while the children list is empty.
        rule.onNodeWithText("Ajoutez un enfant pour commencer le suivi.").assertExists()
        // What the first screen shows, for the README's start command.
        println(rule.onRoot().printToString())
    }
}
