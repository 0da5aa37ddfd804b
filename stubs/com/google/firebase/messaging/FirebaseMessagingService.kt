// Stand-in for Firebase Cloud Messaging's service, a Google cloud service reached through Google
// Play services on a device: a com.google.firebase.MESSAGING_EVENT intent's string extras reach
// onMessageReceived as the message data; com.google.firebase.messaging.NEW_TOKEN's "token" extra
// reaches onNewToken.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val extras = intent?.extras
        when (intent?.action) {
            "com.google.firebase.MESSAGING_EVENT" -> onMessageReceived(RemoteMessage(
                extras?.keySet().orEmpty().mapNotNull { key -> extras?.getString(key)?.let { key to it } }.toMap()))
            "com.google.firebase.messaging.NEW_TOKEN" -> extras?.getString("token")?.let { onNewToken(it) }
        }
        stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
