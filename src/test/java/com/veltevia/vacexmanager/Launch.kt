package com.veltevia.vacexmanager

import android.app.Notification
import android.app.NotificationManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Runs the app under Robolectric, its Android host; not part of the test suite (surefire runs
 * *Test classes only). See the README.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    /** `mvn -q test -Dtest=Launch#start`: the launcher intent, as a device's home screen sends it. */
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val activity = startMain(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
        println("Loaded: " + activity.webShadow.lastLoadedUrl)
        println("Bound: Android -> " + activity.webShadow.getJavascriptInterface("Android")?.javaClass?.name)
    }

    /** `mvn -q test -Dtest=Launch#push -Dapi=http://127.0.0.1:8765/_api/ -Did=7`: a data message with that id. */
    @Test
    fun push() {
        AppSettings.URLS.API = System.getProperty("api")
        deliverPush("id" to System.getProperty("id"))
        val notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
        idleUntil("the notification") { notifications.allNotifications.isNotEmpty() }
        val shown = notifications.allNotifications.single()
        println("Notification: " + shown.extras.getString(Notification.EXTRA_TITLE) + " | " +
            shown.extras.getString(Notification.EXTRA_TEXT) + " | number " + shown.number)
        println("Tap opens: " + startMain(shadowOf(shown.contentIntent).savedIntent).webShadow.lastLoadedUrl)
    }
}
