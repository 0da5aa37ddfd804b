// Stand-in for Firebase ML Vision's barcode (not served): a code that com.google.zxing:core found,
// its value type as ZXing's ResultParser reads it.
package com.google.firebase.ml.vision.barcode

import android.graphics.Point
import android.graphics.Rect

class FirebaseVisionBarcode(
    val rawValue: String?,
    val valueType: Int,
    val boundingBox: Rect?,
    val cornerPoints: Array<Point>?,
    val wifi: WiFi? = null,
    val url: UrlBookmark? = null
) {
    class WiFi(val ssid: String?, val password: String?, val encryptionType: Int) {
        companion object {
            const val TYPE_OPEN = 1
            const val TYPE_WPA = 2
            const val TYPE_WEP = 3
        }
    }

    class UrlBookmark(val title: String?, val url: String?)

    companion object {
        const val FORMAT_QR_CODE = 256
        const val FORMAT_AZTEC = 4096

        const val TYPE_TEXT = 7
        const val TYPE_URL = 8
        const val TYPE_WIFI = 9
    }
}
