// Stand-in for Firebase Instance ID, a Google cloud service reached through Google Play services on
// a device: it issues one token per install, kept in a preferences file of its own until the app's
// data is cleared.
package com.google.firebase.iid

import android.app.ActivityThread
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseInstanceId private constructor(private val context: Context) {

    val token: String
        @Synchronized get() {
            val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            return prefs.getString(TOKEN, null)
                ?: UUID.randomUUID().toString().also { prefs.edit().putString(TOKEN, it).commit() }
        }

    val instanceId: Task<InstanceIdResult>
        get() = Tasks.forResult(InstanceIdResult(token))

    companion object {
        private const val PREFS = "com.google.firebase.iid.stand-in"
        private const val TOKEN = "token"

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = FirebaseInstanceId(ActivityThread.currentApplication())
    }
}
