/*
 * Checks the update check against a manifest served on loopback by the JDK's HttpServer. The
 * server and the https handler factory are set up during field initialisation, ahead of the rule's
 * launch of MainActivity, so its start-up check sees version 4 and shows the dialog. The second
 * test calls UpdateChecker directly and changes the served text between calls. The port travels
 * through a system property so that a factory installed by an earlier test instance still reaches
 * the current server.
 */
package com.cybelix.app

import android.content.Intent
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cybelix.app.data.remote.UpdateChecker
import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLStreamHandler
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/**
 * The manifest's host can't be reached here: the test serves the manifest on loopback and sends
 * https://updates.example there (the port is read from a system property, since the JVM takes
 * one URL handler factory only).
 */
private fun sendManifestHostToLoopback() = try {
    // setURLStreamHandlerFactory throws an Error on a second call, which the catch swallows;
    // returning null for other protocols leaves the JVM's default handlers in place.
    URL.setURLStreamHandlerFactory { protocol ->
        if (protocol != "https") null else object : URLStreamHandler() {
            override fun openConnection(url: URL) =
                if (url.host != "updates.example") throw IOException("no network in tests")
                else URL("http", "127.0.0.1", System.getProperty("manifest.port").toInt(), url.file).openConnection()
        }
    }
} catch (alreadySet: Error) {
}

@RunWith(AndroidJUnit4::class)
class UpdateCheckTest {
    /**
     * A var so the second test can swap the body; the handler reads it on every request.
     * versionCode 3 gives nothing and 4 gives an update, so 4 lies above the app's own code.
     */
    private var manifest = """{"versionCode":4,"versionName":"1.3","notes":"Nouvelles courbes","apkUrl":"https://updates.example/app-1.3.apk"}"""

    // Started before the rule launches MainActivity, which checks at start.
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/version.json") { exchange ->
            val body = manifest.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
        // Port 0 let the system pick a free port, which is published here for the redirecting
        // handler.
        System.setProperty("manifest.port", address.port.toString())
        sendManifestHostToLoopback()
    }

    @get:Rule
    val rule = appRule()

    @After
    fun stopServer() = server.stop(0)

    @Test
    fun aNewerVersionShowsTheDialogWhoseButtonOpensTheApk() {
        rule.waitForText("Mise à jour disponible : 1.3")
        rule.onNodeWithText("Nouvelles courbes").assertExists()
        rule.clickText("Télécharger")
        // Robolectric records started activities, so the download button's ACTION_VIEW intent can
        // be read back without anything being opened.
        val view = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://updates.example/app-1.3.apk", view.dataString)
    }

    @Test
    fun theSameVersionOrABadManifestGivesNothing() = runBlocking {
        // The served manifest is reached: version 4 gives its information.
        assertEquals("Nouvelles courbes", UpdateChecker.checkForUpdate()?.notes)
        manifest = """{"versionCode":3,"versionName":"1.2"}"""
        assertNull(UpdateChecker.checkForUpdate())
        // A truncated JSON object must also give null rather than throw.
        manifest = """{"versionCode":"""
        assertNull(UpdateChecker.checkForUpdate())
    }
}
