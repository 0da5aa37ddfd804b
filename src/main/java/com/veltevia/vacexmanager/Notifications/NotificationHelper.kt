package com.veltevia.vacexmanager.Notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle

import androidx.core.app.NotificationCompat

import com.veltevia.vacexmanager.AppSettings
import com.veltevia.vacexmanager.MainActivity
import com.veltevia.vacexmanager.R

/**
 * Notifications are posted to the NORMAL channel, which has to exist on API 26 and up before they
 * can be shown.
 */
class NotificationHelper {
    companion object {
        /**
         *    Create the Notification Channel
         */
        fun createNotificationChannel(context: Context, service: String, id: String, name: String, description: String) {
            /**
             *    If build version is Older than Build.VERSION_CODES.O then return (Notification channels are added in SDK API 26+)
             */
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            /**
             *    Get Notification Manager
             */
            val notificationManager = context.applicationContext.getSystemService(service) as NotificationManager
            /**
             *    Use NotificationChannel(Channel ID, Channel Name, Channel Importance)
             */
            val channel = NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT)
            /**
             *    Use RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) to get the Notification Sound URI
             */
            val soundURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            /**
             *    Assign the channel properties
             */
            channel.description = description
            // These settings only take effect when the channel is first created. Creating it again
            // with the same id keeps the settings it already has.
            channel.enableLights(true)
            channel.lightColor = Color.YELLOW
            channel.enableVibration(true)
            // The values alternate off and on durations in milliseconds, starting with a 100 ms
            // wait, and the pattern plays once.
            channel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            /**
             *    Create the channel
             */
            notificationManager?.createNotificationChannel(channel)
        }
        /**
         *    Create Notification
         */
        fun createNotification(context: Context, id: Int, service: String, title: String, description: String, count: Int) {

            /**
             *    Create the Intent that opens MainActivity
             */

            val intent = Intent(context.applicationContext, MainActivity::class.java)

            // This bundle is passed to getActivity as start options, not as intent extras.
            val bundle = Bundle()
            bundle.putBoolean("notification", true)
            // With request code 0 and FLAG_UPDATE_CURRENT, every notification shares one
            // PendingIntent, and its extras are overwritten each time.
            intent.putExtra("notification", true)
            /**
             *    Create the intent
             */
            val activity = PendingIntent.getActivity(context.applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT, bundle)
            /**
             *    Get Notification Manager
             */
            val notificationManager = context.applicationContext.getSystemService(service) as NotificationManager

            /**
             *    Build the notification and show it with the given id
             */
            notificationManager.notify(id, NotificationCompat.Builder(context, AppSettings.NOTIFICATION_CHANNELS.NORMAL)
                    .setContentTitle(title)
                    .setContentText(description)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setSmallIcon(R.drawable.favicon)
                    .setNumber(count)
                    .setContentIntent(activity)
                    .setAutoCancel(true)
                    .build())
        }
    }

}
