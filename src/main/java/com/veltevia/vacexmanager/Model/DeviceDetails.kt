/*
 * Mutable holder of device and app facts plus the current and previous Firebase tokens.
 */
package com.veltevia.vacexmanager.Model

class DeviceDetails {
    var os: String = "Android"
    var os_version: String = ""
    var app_version: String = ""
    var firebaseToken: String = ""
    var firebaseTokenOld: String = ""
    var manufacturer: String = ""
    var model: String = ""
}
