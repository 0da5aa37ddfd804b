/*
 * Declares the notification endpoint as a form-encoded POST that sends the object ID as field "o"
 * and the Firebase token as field "f".
 */
package com.veltevia.vacexmanager.Interface

import com.veltevia.vacexmanager.Model.ApiResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ApiInterface {
    @FormUrlEncoded
    @POST("notification/data/handler.ashx")
    fun notification(@Field("o") notificationObjectID: String,@Field("f") firebaseToken: String): Call<ApiResponse>

}
