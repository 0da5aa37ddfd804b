/*
 * Holds a notification's title, message and count as Gson fills them from JSON; absent fields keep
 * empty or zero defaults.
 */
package com.veltevia.vacexmanager.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ApiNotification {
    @SerializedName("title")
    @Expose
     val title: String = ""

    @SerializedName("message")
    @Expose
    val message: String =""

    @SerializedName("count")
    @Expose
    var count: Int = 0
        private set



}
