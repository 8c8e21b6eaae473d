/*
 * Saves dark theme as the chosen mode, blocking the calling thread until saveThemeMode returns.
 */
package com.cybelix.app.ui.children

import com.cybelix.app.CybeLixApp
import com.cybelix.app.ui.settings.ThemeMode
import kotlinx.coroutines.runBlocking

internal class SetDarkThemeAction(
    private val app: CybeLixApp
) : () -> Unit {
    override fun invoke() {
        runBlocking { app.themePreferenceManager.saveThemeMode(ThemeMode.DARK) }
    }
}
