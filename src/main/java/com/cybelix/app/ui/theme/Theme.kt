/*
 * Supplies the app's Material 3 theme. One composable picks one of two fixed color schemes, shape
 * sets and top-bar color pairs from a dark-mode flag. It publishes the top-bar pair through a
 * composition local and wraps the content in MaterialTheme. A helper reads that local to build
 * TopAppBarColors, so it follows the chosen mode only when called inside the theme; elsewhere it
 * gets the light pair.
 */
package com.cybelix.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Color roles not set here keep the lightColorScheme defaults; DarkColors likewise falls back to
 * darkColorScheme defaults.
 */
private val LightColors: ColorScheme = lightColorScheme(
    primary = Color(0xFFD9663F),
    onPrimary = Color(0xFFFFFFFF),
    primaryContainer = Color(0xFFF6D9C9),
    onPrimaryContainer = Color(0xFF6B2A10),
    secondary = Color(0xFF5FA491),
    onSecondary = Color(0xFFFFFFFF),
    secondaryContainer = Color(0xFFDCEEE7),
    onSecondaryContainer = Color(0xFF1F4A3D),
    background = Color(0xFFFBF6F1),
    onBackground = Color(0xFF362F3D),
    surface = Color(0xFFFFFFFF),
    onSurface = Color(0xFF362F3D),
    surfaceVariant = Color(0xFFF7EFE7),
    onSurfaceVariant = Color(0xFF8D8393),
    outline = Color(0xFFE9DED2),
    outlineVariant = Color(0xFFF0E6DC)
)

private val DarkColors: ColorScheme = darkColorScheme(
    primary = Color(0xFF4FD1C5),
    onPrimary = Color(0xFF06201D),
    primaryContainer = Color(0xFF1B3D3A),
    onPrimaryContainer = Color(0xFF9FEAE0),
    secondary = Color(0xFFFF8A65),
    onSecondary = Color(0xFF3A160B),
    secondaryContainer = Color(0xFF3E2016),
    onSecondaryContainer = Color(0xFFFFC4AE),
    background = Color(0xFF12181C),
    onBackground = Color(0xFFEDF2F4),
    surface = Color(0xFF1B2328),
    onSurface = Color(0xFFEDF2F4),
    surfaceVariant = Color(0xFF212A30),
    onSurfaceVariant = Color(0xFF8CA0A9),
    outline = Color(0xFF33414A),
    outlineVariant = Color(0xFF263038)
)

private val LightShapes = Shapes(
    extraSmall = RoundedCornerShape(8.dp),
    small = RoundedCornerShape(14.dp),
    medium = RoundedCornerShape(22.dp),
    large = RoundedCornerShape(28.dp),
    extraLarge = RoundedCornerShape(36.dp)
)

/**
 * Dark mode uses smaller corner radii at every size, e.g. medium is 16dp here against 22dp in
 * LightShapes.
 */
private val DarkShapes = Shapes(
    extraSmall = RoundedCornerShape(6.dp),
    small = RoundedCornerShape(10.dp),
    medium = RoundedCornerShape(16.dp),
    large = RoundedCornerShape(20.dp),
    extraLarge = RoundedCornerShape(24.dp)
)

/**
 * Top-bar colors live outside ColorScheme and reach composables only through LocalAppExtraColors.
 */
private val LightExtraColors = AppExtraColors(
    topBarContainer = Color(0xFFF8E1D2),
    topBarContent = Color(0xFF4A2F22)
)

private val DarkExtraColors = AppExtraColors(
    topBarContainer = Color(0xFF1B2328),
    topBarContent = Color(0xFFEDF2F4)
)

/**
 * A static local makes a change of provided value recompose the whole subtree rather than only its
 * readers; the default light pair is what callers outside the theme receive.
 */
val LocalAppExtraColors: ProvidableCompositionLocal<AppExtraColors> = staticCompositionLocalOf { LightExtraColors }

@Composable
fun SuiviCroissanceTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // All three choices key off the same flag, so colors, shapes and top-bar colors never come
    // from different modes.
    val scheme = if (darkTheme) DarkColors else LightColors
    val shapes = if (darkTheme) DarkShapes else LightShapes
    val extraColors = if (darkTheme) DarkExtraColors else LightExtraColors
    // The provider sits outside MaterialTheme so content inside sees both the local and the
    // Material values.
    CompositionLocalProvider(LocalAppExtraColors provides extraColors) {
        MaterialTheme(
            colorScheme = scheme,
            shapes = shapes,
            content = content
        )
    }
}

@Composable
fun appTopBarColors(): TopAppBarColors {
    val extra = LocalAppExtraColors.current
    // The scrolled color equals the resting color, so the bar keeps one color when content scrolls
    // under it.
    return TopAppBarDefaults.topAppBarColors(
        containerColor = extra.topBarContainer,
        scrolledContainerColor = extra.topBarContainer,
        navigationIconContentColor = extra.topBarContent,
        titleContentColor = extra.topBarContent,
        actionIconContentColor = extra.topBarContent
    )
}
