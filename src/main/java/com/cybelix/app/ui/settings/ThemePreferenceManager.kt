/*
 * Reads the saved theme once, at construction, into a state flow. Saving writes the preference
 * first and then updates the flow, so UI that collects themeMode sees each saved choice.
 */
package com.cybelix.app.ui.settings

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

/** The chosen theme, kept in the app's preferences; SYSTEM until one is saved. */
class ThemePreferenceManager(context: Context) {

    private val preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    /**
     * A missing key, or a stored name that matches no current entry, yields SYSTEM.
     */
    private val _themeMode = MutableStateFlow(
        preferences.getString(KEY_THEME_MODE, null).let { saved -> ThemeMode.entries.firstOrNull { it.name == saved } }
            ?: ThemeMode.SYSTEM
    )
    val themeMode: StateFlow<ThemeMode> = _themeMode.asStateFlow()

    suspend fun saveThemeMode(mode: ThemeMode) {
        withContext(Dispatchers.IO) { preferences.edit().putString(KEY_THEME_MODE, mode.name).commit() }
        // Set only after the commit call has returned on the IO dispatcher.
        _themeMode.value = mode
    }

    private companion object {
        const val KEY_THEME_MODE = "theme_mode"
    }
}
