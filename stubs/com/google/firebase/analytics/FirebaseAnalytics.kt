// Stand-in for Firebase Analytics, a Google cloud service reached through Google Play services on
// a device: one instance per app, which sends nothing anywhere.
package com.google.firebase.analytics

import android.content.Context

class FirebaseAnalytics private constructor() {
    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
