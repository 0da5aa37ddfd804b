// Stand-in for Firebase's FirebaseInstanceIdService (no served version has it): a service that
// hands a com.google.firebase.INSTANCE_ID_EVENT intent to onTokenRefresh.
package com.google.firebase.iid

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseInstanceIdService : Service() {

    open fun onTokenRefresh() {}

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == "com.google.firebase.INSTANCE_ID_EVENT") onTokenRefresh()
        stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
