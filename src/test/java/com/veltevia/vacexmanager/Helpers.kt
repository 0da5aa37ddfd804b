package com.veltevia.vacexmanager

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.karumi.dexter.DexterActivity
import com.veltevia.vacexmanager.Services.BRFirebaseMessageService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

/** MainActivity started as the launcher starts it, its first page requested. */
fun startMain(intent: Intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)): MainActivity {
    val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    idle()
    return activity
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Idles the main looper until done() holds: for work that hops through a library's own threads. */
fun idleUntil(what: String, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
        Thread.sleep(10)
        idle()
    }
}

val MainActivity.web: WebView get() = findViewById(R.id.webView)
val MainActivity.webShadow: ShadowWebView get() = shadowOf(web)

/** A data message, as Firebase delivers it to the app's messaging service. */
fun deliverPush(vararg data: Pair<String, String>) {
    val message = Intent("com.google.firebase.MESSAGING_EVENT").apply { data.forEach { putExtra(it.first, it.second) } }
    Robolectric.buildService(BRFirebaseMessageService::class.java, message).create().startCommand(0, 1)
}

/** A main-frame GET of url, as the WebView hands it to shouldOverrideUrlLoading. */
fun request(url: String) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders(): Map<String, String> = emptyMap()
}

/** Answers the permission request that Dexter started from activity: granted or denied. */
fun answerDexter(activity: android.app.Activity, granted: Boolean): List<String> {
    val dexter = Robolectric.buildActivity(DexterActivity::class.java, shadowOf(activity).nextStartedActivity).create().get()
    val asked = shadowOf(dexter).lastRequestedPermission
    val result = if (granted) 0 else -1
    dexter.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { result })
    idle()
    return asked.requestedPermissions.toList()
}
