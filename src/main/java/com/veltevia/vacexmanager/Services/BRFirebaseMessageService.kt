/*
 * Receives Firebase data messages, asks the server through RestApi for the notification named by
 * the message's id, and shows it as a system notification. The request carries the stored token
 * from getFireToken, which onNewToken keeps current in AppSettings.PREFS along with the previous
 * one. The call is asynchronous, so a notification appears only after a reply flagged successful;
 * failures are just logged.
 */
package com.veltevia.vacexmanager.Services

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.veltevia.vacexmanager.API.RestApi
import com.veltevia.vacexmanager.AppSettings
import com.veltevia.vacexmanager.Model.ApiResponse
import com.veltevia.vacexmanager.Notifications.NotificationHelper

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BRFirebaseMessageService : FirebaseMessagingService() {
    var prefs: SharedPreferences? = null
    var LOGTAG = "BR_FIRE_MSG"
    val PREFS_FILENAME = AppSettings.PREFS

    override fun bindService(service: Intent?, conn: ServiceConnection, flags: Int): Boolean {
        Log.d(LOGTAG, "bind ervice")
        return super.bindService(service, conn, flags)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Messages with an empty data map trigger no server call.
        if (remoteMessage.data.isNotEmpty()) {

            Log.d(LOGTAG, "Message data payload: " + remoteMessage.data)

            val restApi = RestApi()
            // A missing id key becomes the text "null" through toString, and that text is still
            // sent.
            val id = String.format(remoteMessage.data["id"].toString())
            restApi.notification(id, getFireToken()).enqueue(object : Callback<ApiResponse> {
                override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
                    Log.d(LOGTAG, "failture")
                }

                override fun onResponse(call: Call<ApiResponse>, res: Response<ApiResponse>) {
                    if (res.body() != null) {
                        // Only a reply whose success flag is true posts a notification.
                        if (res.body()?.success!!) {


                            // A reply without the notification gets ApiNotification's defaults.
                            val title = res.body()?.notification?.title ?: ""
                            val body= res.body()?.notification?.message ?: ""
                            val count = res.body()?.notification?.count ?: 0
                            // The fixed id 1 makes each new notification replace the one shown
                            // before instead of stacking.
                            NotificationHelper.createNotification(applicationContext, 1, Context.NOTIFICATION_SERVICE, title, body, count)
                        }
                    }
                }
            })

        }
    }

    fun getFireToken(): String {
        prefs = this.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)
        // A missing token yields an empty string, so the request sends "" rather than null.
        val token = prefs?.getString(AppSettings.FIRE_TOKEN, "")
        return token.toString()
    }

    override fun onNewToken(token: String) {
        var oldToken: String? = null
        var editor: SharedPreferences.Editor? = null
        prefs = this.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)
        prefs?.let {
            // Same rotation as BRFirebaseIDService: the current value is read first, then moved to
            // FIRE_TOKEN_OLD as the new token replaces it in one apply.
            oldToken = it.getString(AppSettings.FIRE_TOKEN, "")
        }
        prefs?.let {
            editor = it.edit()
        }
        // previous token is stored
        oldToken?.let {
            editor?.putString(AppSettings.FIRE_TOKEN_OLD, it)
        }
        // fire base token is stored
        editor?.putString(AppSettings.FIRE_TOKEN, token)
        editor?.apply()
    }
}
