/*
 * Wraps a Retrofit client for the notification endpoint. The client is built once in the
 * constructor against AppSettings.URLS.API with a Gson converter, and notification() returns an
 * unexecuted Call that the caller must enqueue or execute.
 */
package com.veltevia.vacexmanager.API

import com.google.gson.GsonBuilder
import com.veltevia.vacexmanager.AppSettings
import com.veltevia.vacexmanager.Interface.ApiInterface
import com.veltevia.vacexmanager.Model.ApiResponse
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RestApi {

    private val apiInterface: ApiInterface

    init{
        // Dates in responses are parsed with this pattern, which has no time zone part.
        val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create()
        val retrofit = Retrofit.Builder().baseUrl(AppSettings.URLS.API).addConverterFactory(GsonConverterFactory.create(gson)).build()
        apiInterface = retrofit.create(ApiInterface::class.java)
    }

    fun notification(notificationObjectID:String,firebaseToken:String): Call<ApiResponse> {
        return apiInterface.notification(notificationObjectID,firebaseToken)
    }

}
