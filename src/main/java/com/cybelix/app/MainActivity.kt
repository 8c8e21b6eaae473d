/*
 * Hosts the whole Compose UI. It collects the theme mode from the app's ThemePreferenceManager,
 * resolves it to dark or light, sets the status bar icons to match, and draws the navigation host
 * inside the app theme. When the content first enters composition it also asks UpdateChecker for
 * an update and shows a dismissible dialog while a result is held.
 */
package com.cybelix.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat
import com.cybelix.app.data.remote.UpdateChecker
import com.cybelix.app.data.remote.UpdateInfo
import com.cybelix.app.ui.settings.ThemeMode
import com.cybelix.app.ui.settings.UpdateAvailableDialog
import com.cybelix.app.ui.theme.SuiviCroissanceTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val app = application as CybeLixApp

        setContent {
            val themeMode by app.themePreferenceManager.themeMode.collectAsState()
            // SYSTEM follows the device setting, so this value is recomputed when the system theme
            // changes; LIGHT and DARK ignore it.
            val darkTheme = when (themeMode) {
                ThemeMode.SYSTEM -> isSystemInDarkTheme()
                ThemeMode.LIGHT -> false
                ThemeMode.DARK -> true
            }

            // Update status bar icon colors when theme changes
            val view = LocalView.current
            // SideEffect runs after every successful composition, so the icons follow each theme
            // switch; the flag is negated because light-appearance status bars draw dark icons.
            SideEffect {
                val window = (view.context as ComponentActivity).window
                WindowCompat.getInsetsController(window, view).apply {
                    isAppearanceLightStatusBars = !darkTheme
                }
            }

            var updateInfo by remember { mutableStateOf<UpdateInfo?>(null) }

            // Because the key is Unit, the check runs once per entry into composition, not on
            // recomposition. A null result leaves the dialog hidden, and dismissing the dialog
            // clears the stored result.
            LaunchedEffect(Unit) {
                updateInfo = UpdateChecker.checkForUpdate()
            }

            SuiviCroissanceTheme(darkTheme = darkTheme) {
                Surface(modifier = Modifier.fillMaxSize()) {
                    AppNavHost(app = app)
                }
                updateInfo?.let { info ->
                    UpdateAvailableDialog(
                        updateInfo = info,
                        onDismiss = { updateInfo = null },
                    )
                }
            }
        }
    }
}
