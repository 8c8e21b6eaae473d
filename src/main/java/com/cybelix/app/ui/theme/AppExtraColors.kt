package com.cybelix.app.ui.theme

import androidx.compose.ui.graphics.Color

/** Colours the Material scheme has no role for: the app's top bar. */
data class AppExtraColors(
    val topBarContainer: Color,
    val topBarContent: Color,
)
