/*
 * Theme choices, stored in preferences by name; SYSTEM is the fallback.
 */
package com.cybelix.app.ui.settings

enum class ThemeMode { SYSTEM, LIGHT, DARK }
