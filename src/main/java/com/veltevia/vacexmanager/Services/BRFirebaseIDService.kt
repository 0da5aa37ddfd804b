/*
 * Handles Firebase token refreshes by saving the new token under AppSettings.FIRE_TOKEN in the
 * AppSettings.PREFS file and moving the previously stored value to AppSettings.FIRE_TOKEN_OLD.
 */
package com.veltevia.vacexmanager.Services

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService
import com.veltevia.vacexmanager.AppSettings

class BRFirebaseIDService : FirebaseInstanceIdService() {
    var prefs: SharedPreferences? = null
    var LOGTAG = "BRFIRE_ID"
    val PREFS_FILENAME = AppSettings.PREFS
    override fun onTokenRefresh() {
        val refreshedToken = FirebaseInstanceId.getInstance().token
        Log.d(LOGTAG, "Token refreshed")

        var oldToken: String? = null
        var editor: SharedPreferences.Editor? = null
        prefs = this.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)
        prefs?.let {
            // On the first refresh nothing is stored yet, so this yields an empty string rather
            // than null, and FIRE_TOKEN_OLD is then written as empty.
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
        editor?.putString(AppSettings.FIRE_TOKEN, refreshedToken)
        // The old value was read before this editor existed, so both keys change together in one
        // apply.
        editor?.apply()
    }


}
