/*
 * Checks what a start sets up: with the launcher intent MainActivity loads the login page, binds
 * the bridge, enables JavaScript, creates the normal notification channel and rotates the Firebase
 * token; with the notification extra it opens the notifications page instead. The WebView stays
 * invisible until its client gets onPageFinished.
 */
package com.veltevia.vacexmanager

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import com.google.firebase.iid.FirebaseInstanceId
import com.veltevia.vacexmanager.Interface.BRJavascriptInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE)

    @Test
    fun launcherLoadsLoginBindsBridgeAndKeepsToken() {
        // A token saved before start must become the old token, while the current one is refreshed
        // from FirebaseInstanceId.
        prefs.edit().putString(AppSettings.FIRE_TOKEN, "earlier").commit()
        val activity = startMain(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)

        val webView = activity.web
        val shadow = activity.webShadow
        assertEquals(AppSettings.URLS.LOGIN_URL, shadow.lastLoadedUrl)
        assertTrue(shadow.getJavascriptInterface("Android") is BRJavascriptInterface)
        assertTrue(webView.settings.javaScriptEnabled)
        val notifications = context.getSystemService(NotificationManager::class.java)
        assertNotNull(notifications.getNotificationChannel(AppSettings.NOTIFICATION_CHANNELS.NORMAL))
        assertEquals(FirebaseInstanceId.getInstance().token, prefs.getString(AppSettings.FIRE_TOKEN, null))
        assertEquals("earlier", prefs.getString(AppSettings.FIRE_TOKEN_OLD, null))

        // Hidden until the first page finishes; calling onPageFinished directly shows it.
        assertEquals(View.INVISIBLE, webView.visibility)
        shadow.webViewClient.onPageFinished(webView, AppSettings.URLS.LOGIN_URL)
        assertEquals(View.VISIBLE, webView.visibility)
    }

    @Test
    fun notificationExtraLoadsNotificationsPage() {
        val activity = startMain(Intent(context, MainActivity::class.java).putExtra("notification", true))
        // The extra alone replaces the login page as the first page.
        assertEquals(AppSettings.URLS.NOTIFICATIONS, activity.webShadow.lastLoadedUrl)
    }
}
