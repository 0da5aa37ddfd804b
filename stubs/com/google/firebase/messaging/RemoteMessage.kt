// Stand-in for Firebase Cloud Messaging's message: the data that the message carries.
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>)
