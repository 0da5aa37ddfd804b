package com.veltevia.vacexmanager

import android.os.Looper
import android.webkit.WebView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app under Robolectric, its Android host: `mvn -q test -Dtest=Launch`. Not part of the
 * test suite (surefire runs *Test classes only).
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val webView = shadowOf(activity.findViewById<WebView>(R.id.webView))
        println("Loaded: " + webView.lastLoadedUrl)
        println("Bound: Android -> " + webView.getJavascriptInterface("Android")?.javaClass?.name)
    }
}
