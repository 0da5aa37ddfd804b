// Stand-in for Firebase ML Vision's barcode detector (not served): com.google.zxing:core decodes
// every code in the image in the formats the options ask for; the task gives an empty list when there
// is none.
package com.google.firebase.ml.vision.barcode

import android.graphics.Point
import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.client.result.ResultParser
import com.google.zxing.client.result.URIParsedResult
import com.google.zxing.client.result.WifiParsedResult
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.GenericMultipleBarcodeReader

class FirebaseVisionBarcodeDetector internal constructor(options: FirebaseVisionBarcodeDetectorOptions) {
    private val formats = options.barcodeFormats.toList().mapNotNull {
        when (it) {
            FirebaseVisionBarcode.FORMAT_QR_CODE -> BarcodeFormat.QR_CODE
            FirebaseVisionBarcode.FORMAT_AZTEC -> BarcodeFormat.AZTEC
            else -> null
        }
    }

    fun detectInImage(image: FirebaseVisionImage): Task<List<FirebaseVisionBarcode>> = Tasks.call {
        val bitmap = image.bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val binary = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        try {
            GenericMultipleBarcodeReader(MultiFormatReader())
                .decodeMultiple(binary, mapOf(DecodeHintType.TRY_HARDER to true, DecodeHintType.POSSIBLE_FORMATS to formats))
                .map(::toBarcode)
        } catch (e: NotFoundException) {
            emptyList()
        }
    }

    private fun toBarcode(result: Result): FirebaseVisionBarcode {
        val corners = result.resultPoints.orEmpty().filterNotNull().map { Point(it.x.toInt(), it.y.toInt()) }
        val box = if (corners.isEmpty()) null else
            Rect(corners.minOf { it.x }, corners.minOf { it.y }, corners.maxOf { it.x }, corners.maxOf { it.y })
        val parsed = ResultParser.parseResult(result)
        val wifi = (parsed as? WifiParsedResult)?.let {
            val encryption = when (it.networkEncryption?.uppercase()) {
                "WEP" -> FirebaseVisionBarcode.WiFi.TYPE_WEP
                "WPA", "WPA2", "WPA3", "SAE" -> FirebaseVisionBarcode.WiFi.TYPE_WPA
                else -> FirebaseVisionBarcode.WiFi.TYPE_OPEN
            }
            FirebaseVisionBarcode.WiFi(it.ssid, it.password, encryption)
        }
        val url = (parsed as? URIParsedResult)?.let { FirebaseVisionBarcode.UrlBookmark(it.title, it.uri) }
        val type = when {
            wifi != null -> FirebaseVisionBarcode.TYPE_WIFI
            url != null -> FirebaseVisionBarcode.TYPE_URL
            else -> FirebaseVisionBarcode.TYPE_TEXT
        }
        return FirebaseVisionBarcode(result.text, type, box, corners.toTypedArray(), wifi, url)
    }
}
