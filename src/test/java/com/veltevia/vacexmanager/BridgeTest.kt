/*
 * Calls the bridge object bound as "Android" directly, the way page script would, and checks its
 * effects on shared preferences, page loads and permission requests. The two extension properties
 * fetch the bridge and the prefs from the MainActivity each test starts.
 */
package com.veltevia.vacexmanager

import android.Manifest
import android.content.Context
import android.content.Intent
import com.google.firebase.iid.FirebaseInstanceId
import com.veltevia.vacexmanager.Interface.BRJavascriptInterface
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BridgeTest {
    /**
     * The cast fails when the object bound under "Android" is of another type.
     */
    private val MainActivity.bridge get() = webShadow.getJavascriptInterface("Android") as BRJavascriptInterface
    private val MainActivity.prefs get() = getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE)

    @Test
    fun setObjectIdIsKept() {
        val activity = startMain()
        activity.bridge.setObjectID("obj-9")
        assertEquals("obj-9", activity.prefs.getString(AppSettings.OBJECT_ID, null))
    }

    @Test
    fun getDeviceDescribesTheDeviceAndFetchesAMissingToken() {
        val activity = startMain()
        // With FIRE_TOKEN cleared, getDevice has to fetch a token itself and store it, while the
        // old token is reported as kept.
        activity.prefs.edit().clear().putString(AppSettings.FIRE_TOKEN_OLD, "old").commit()
        val device = JSONObject(activity.bridge.getDevice())
        assertEquals("Android", device.getString("os"))
        // This version text must follow the app's own version.
        assertEquals("3.1", device.getString("app_version"))
        assertEquals(android.os.Build.VERSION.RELEASE, device.getString("os_version"))
        assertEquals(android.os.Build.MANUFACTURER, device.getString("manufacturer"))
        assertEquals(FirebaseInstanceId.getInstance().token, device.getString("firebaseToken"))
        assertEquals(device.getString("firebaseToken"), activity.prefs.getString(AppSettings.FIRE_TOKEN, null))
        assertEquals("old", device.getString("firebaseTokenOld"))
        // Only presence is checked: getString throws JSONException when the key is missing.
        device.getString("model")
    }

    @Test
    fun reloadCommandLoadsTheLoginPage() {
        // The first page here is the notifications page, so LOGIN_URL afterwards comes from the
        // reload command.
        val activity = startMain(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("notification", true))
        activity.bridge.postMessage("""{"command":"reload"}""")
        idle()
        assertEquals(AppSettings.URLS.LOGIN_URL, activity.webShadow.lastLoadedUrl)
    }

    @Test(expected = JSONException::class)
    fun textThatIsNotJsonThrows() {
        // postMessage parses its input as JSON, so plain text throws instead of being ignored.
        startMain().bridge.postMessage("reload")
    }

    @Test
    fun askForLocationRequestsFineLocation() {
        val activity = startMain()
        activity.bridge.askForLocation()
        idle()
        // answerDexter returns the permissions the request listed: exactly fine location.
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), answerDexter(activity, true))
    }
}
