/*
 * Shows an about dialog with the app's label and installed version name, both read from the
 * package manager, above a fixed description line. Tapping the button or outside the dialog calls
 * onDismiss.
 */
package com.cybelix.app.ui.settings

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

@Composable
fun AboutDialog(onDismiss: () -> Unit) {
    val context = LocalContext.current
    // Remembered so the package manager lookups run once while the dialog stays composed, not on
    // every recomposition.
    val appName = remember { context.applicationInfo.loadLabel(context.packageManager).toString() }
    val versionName = remember { context.packageManager.getPackageInfo(context.packageName, 0).versionName }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("À propos") },
        text = { Text("$appName\nVersion $versionName\nSuivi de la croissance avec les courbes de l'OMS.") },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Fermer") } },
    )
}
