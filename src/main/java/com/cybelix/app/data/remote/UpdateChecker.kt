package com.cybelix.app.data.remote

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

private const val VERSION_MANIFEST_URL = "https://updates.example/version.json"

private const val DOWNLOAD_PAGE_URL = "https://updates.example/"

object UpdateChecker {

    /**
     * Interroge le manifeste de versions du site. Renvoie des informations de
     * mise à jour s'il existe une version plus récente, sinon null (aucune
     * différence, ou erreur réseau / fichier indisponible).
     */
    suspend fun checkForUpdate(): UpdateInfo? = withContext(Dispatchers.IO) {
        // Any failure, such as network trouble, bad JSON or a missing versionCode, returns null
        // instead of throwing.
        try {
            val conn = URL(VERSION_MANIFEST_URL).openConnection() as HttpURLConnection
            // Connect and read each wait at most 5000 ms, so a stalled server ends in null.
            conn.connectTimeout = 5000
            conn.readTimeout = 5000
            val body = conn.inputStream.bufferedReader().use { it.readText() }
            val json = JSONObject(body)
            val latestVersionCode = json.getInt("versionCode")
            // 3 : versionCode de cette version de l'application
            if (latestVersionCode > 3) {
                // A missing apkUrl or downloadUrl falls back to the download page.
                UpdateInfo(
                    versionName = json.optString("versionName", ""),
                    notes = json.optString("notes", ""),
                    apkUrl = json.optString("apkUrl", DOWNLOAD_PAGE_URL),
                    downloadPageUrl = json.optString("downloadUrl", DOWNLOAD_PAGE_URL)
                )
            } else null
        } catch (e: Throwable) {
            null
        }
    }
}
