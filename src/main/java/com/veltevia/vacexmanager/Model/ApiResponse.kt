/*
 * Gson-mapped server reply with a success flag and an optional ApiNotification; private setters
 * leave filling them to deserialization.
 */
package com.veltevia.vacexmanager.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ApiResponse {
    @SerializedName("success")
    @Expose
    var success: Boolean = false
        private set

    @SerializedName("notification")
    @Expose
    var notification: ApiNotification? = null
        private set
}
