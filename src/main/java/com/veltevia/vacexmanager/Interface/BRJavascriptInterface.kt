/*
 * Exposes methods to JavaScript in a WebView. Pages can store an object ID in the app's private
 * preferences, forward command JSON to the hosting MasterActivity, request a location command, and
 * read a JSON description of the device. The Context and activity are kept from construction. The
 * preferences handle is reloaded on each call that needs it.
 */
package com.veltevia.vacexmanager.Interface

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import android.webkit.JavascriptInterface
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jaredrummler.android.device.DeviceName
import com.veltevia.vacexmanager.Activity.MasterActivity
import com.veltevia.vacexmanager.AppSettings
import com.veltevia.vacexmanager.Model.DeviceDetails
import org.json.JSONException

class BRJavascriptInterface(con: Context, activity: MasterActivity) {

    /**
     * Reassigned from con by setObjectID and getDevice before each use.
     */
    var prefs:SharedPreferences? = null
    var LOGTAG = "BRJavascriptInterface"
    val PREFS_FILENAME =  AppSettings.PREFS
    lateinit var con: Context
    lateinit var activity: MasterActivity

    init {
        this.con = con
        this.activity = activity
    }

    @JavascriptInterface
    fun setObjectID(o: String) {
        // apply() writes to disk asynchronously.
        prefs = con.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)
        val editor = prefs?.edit()
        editor?.putString(AppSettings.OBJECT_ID,o)
        editor?.apply()
    }

    @Throws(JSONException::class)
    @JavascriptInterface
    fun postMessage(commandMsg: String) {
        Log.d(LOGTAG, "Command Msg Gotten")
        Log.d(LOGTAG, commandMsg.toString())
        // The string is passed on unparsed; handling it, and any JSON error, belongs to the
        // activity's override.
        activity.postCommand(commandMsg);
    }

    @Throws(JSONException::class)
    @JavascriptInterface
    fun askForLocation(){
        // Sends the same fixed command a page could post itself through postMessage.
        activity.postCommand("{\"command\":\"location\"}");
    }

    @Throws(PackageManager.NameNotFoundException::class)
    @JavascriptInterface
    fun getDevice(): String {
        Log.d(LOGTAG, "getDeviceCalled");
        val gson: Gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create()
        val os_version = Build.VERSION.RELEASE

        val manufacturer = DeviceName.getDeviceInfo(con).manufacturer;

        val model = DeviceName.getDeviceInfo(con).model

        // The declared NameNotFoundException comes from this lookup of the app's own package.
        val app_version = con.packageManager.getPackageInfo(con.packageName, 0).versionName

        prefs = con.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)
        var firebaseToken = prefs?.getString(AppSettings.FIRE_TOKEN, "")
        if (firebaseToken != null) {
            // No stored token yet: fetch the current one and cache it
            if (firebaseToken.length == 0) {
                firebaseToken = FirebaseInstanceId.getInstance().token
                val editor = prefs?.edit()
                editor?.putString(AppSettings.FIRE_TOKEN,firebaseToken)
                editor?.apply()
            }
        }
        // The old token is read as stored and is not refreshed here.
        var firebaseTokenOld = prefs?.getString(AppSettings.FIRE_TOKEN_OLD, "")
        val deviceDetails = DeviceDetails()
        deviceDetails.os_version = os_version
        deviceDetails.manufacturer = manufacturer
        deviceDetails.model = model
        deviceDetails.app_version = app_version
        // format turns a null token into the text "null" instead of leaving the field null.
        deviceDetails.firebaseToken = "%s".format(firebaseToken)
        deviceDetails.firebaseTokenOld = "%s".format(firebaseTokenOld)
        // Serialized with the same date pattern that RestApi uses.
        val data = gson.toJson(deviceDetails)
        return data
    }
}
