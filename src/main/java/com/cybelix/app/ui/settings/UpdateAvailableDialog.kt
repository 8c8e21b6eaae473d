/*
 * Presents an available update with its version name and notes. It offers the direct APK link, the
 * download page or "later", and both links open through a view intent.
 */
package com.cybelix.app.ui.settings

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.cybelix.app.data.remote.UpdateInfo

@Composable
fun UpdateAvailableDialog(updateInfo: UpdateInfo, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // Shared by both link buttons: it parses the string into a Uri and starts an ACTION_VIEW
    // activity from the composition's context.
    val open = { url: String -> context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Mise à jour disponible : ${updateInfo.versionName}") },
        text = { Text(updateInfo.notes) },
        confirmButton = {
            Column {
                // Neither link button calls onDismiss, so the dialog stays open after a link is
                // opened.
                TextButton(onClick = { open(updateInfo.apkUrl) }) { Text("Télécharger") }
                TextButton(onClick = { open(updateInfo.downloadPageUrl) }) { Text("Page de téléchargement") }
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Plus tard") } },
    )
}
