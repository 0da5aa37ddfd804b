/*
 * Reads and writes string values in the app's private shared preferences file named by
 * AppSettings.PREFS.
 */
package com.veltevia.vacexmanager.Prefs

import android.content.Context

import com.veltevia.vacexmanager.AppSettings

class PrefsHelper {
    companion object {
        fun save(context: Context, key: String, value: String) {

            // save in shared preferences
            val editor = context.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE)?.edit()
            // apply updates memory at once and writes to disk in the background; if no editor is
            // returned, the null-checked calls skip the write.
            editor?.putString(key, value)
            editor?.apply()

        }

        /**
         * Returns null when the key has never been saved.
         */
        fun getString(context: Context, key: String): String? {
            return context.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).getString(key, null)
        }
    }
}
