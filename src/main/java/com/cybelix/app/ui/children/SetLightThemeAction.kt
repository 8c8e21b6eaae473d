/*
 * Saves light theme as the chosen mode, blocking the calling thread until saveThemeMode returns.
 */
package com.cybelix.app.ui.children

import com.cybelix.app.CybeLixApp
import com.cybelix.app.ui.settings.ThemeMode
import kotlinx.coroutines.runBlocking

internal class SetLightThemeAction(
    private val app: CybeLixApp
) : () -> Unit {
    override fun invoke() {
        runBlocking { app.themePreferenceManager.saveThemeMode(ThemeMode.LIGHT) }
    }
}
