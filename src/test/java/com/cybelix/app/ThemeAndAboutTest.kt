/*
 * Checks the theme choice and the about dialog through the account menu, which each step opens by
 * the account button's content description before clicking an item by its text. Theme steps wait
 * until ThemePreferenceManager's flow holds the chosen mode, then read the status bar icon
 * appearance as the sign of the applied theme.
 */
package com.cybelix.app

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.core.view.WindowCompat
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cybelix.app.ui.settings.ThemeMode
import com.cybelix.app.ui.settings.ThemePreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ThemeAndAboutTest {
    @get:Rule
    val rule = appRule()

    private fun chooseInAccountMenu(item: String) {
        rule.onNodeWithContentDescription("Compte Google").performClick()
        rule.clickText(item)
    }

    /** MainActivity gives the status bar dark icons only in the light theme. */
    private fun lightStatusBar(): Boolean {
        rule.waitForIdle()
        var light = false
        // The insets controller is read on the UI thread, and the result leaves the lambda through
        // the captured var.
        rule.runOnUiThread {
            val window = rule.activity.window
            light = WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars
        }
        return light
    }

    @Test
    fun darkThemeIsAppliedAndKeptAfterRecreation() {
        chooseInAccountMenu("Clair")
        rule.waitUntil(10_000) { rule.app.themePreferenceManager.themeMode.value == ThemeMode.LIGHT }
        assertTrue(lightStatusBar())

        chooseInAccountMenu("Sombre")
        rule.waitUntil(10_000) { rule.app.themePreferenceManager.themeMode.value == ThemeMode.DARK }
        assertFalse(lightStatusBar())

        // Recreating the activity and waiting for a screen text checks that dark mode comes back,
        // and a fresh ThemePreferenceManager reading DARK shows the choice was stored beyond the
        // first instance.
        rule.activityRule.scenario.recreate()
        rule.waitForText("Croissance")
        assertFalse(lightStatusBar())
        assertEquals(ThemeMode.DARK, ThemePreferenceManager(rule.activity).themeMode.value)
    }

    @Test
    fun aboutDialogOpensAndCloses() {
        chooseInAccountMenu("À propos")
        rule.waitForText("Version 1.2", substring = true)
        rule.clickText("Fermer")
        rule.waitForNoText("Version 1.2", substring = true)
    }
}
