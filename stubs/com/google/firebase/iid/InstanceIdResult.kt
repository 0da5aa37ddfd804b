// Stand-in for Firebase Instance ID's result: the token that FirebaseInstanceId issued.
package com.google.firebase.iid

class InstanceIdResult(val token: String)
