package com.veltevia.vacexmanager

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.veltevia.vacexmanager.AppSettings.PARAMS
import com.veltevia.vacexmanager.AppSettings.RESULTS
import io.fotoapparat.Fotoapparat
import io.fotoapparat.log.logcat
import io.fotoapparat.parameter.Zoom
import kotlinx.android.synthetic.main.activity_barcode_scanning.*
import java.util.Timer

private const val LOGGING_TAG = "Fotoapparat Example"

/**
 * Takes a still photo about every 2 seconds while started, runs barcode detection on it, and
 * returns the decoded raw value to the caller.
 */
class BarcodeScanningActivity : AppCompatActivity() {
    private lateinit var fotoapparat: Fotoapparat
    private var activeCamera: Camera = Camera.Back
    private var cameraZoom: Zoom.VariableZoom? = null
    var timer: Timer? = null
    // Set by a timed shot until its scan arms the next one; the capture button's shots leave it.
    private var timedShot = false
    var LOGTAG = "BarcodeScanningActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_barcode_scanning)

        fotoapparat = Fotoapparat(
            context = this,
            view = cameraView,
            focusView = focusView,
            lensPosition = activeCamera.lensPosition,
            cameraConfiguration = activeCamera.configuration,
            logger = logcat(),
            cameraErrorCallback = { error ->
                Log.e(LOGGING_TAG, "Camera error: ", error)
            }
        )

        // Takes one photo at once, separate from the timed captures.
        capture.setOnClickListener { test() }
    }

    /**
     * Each scheduled task runs only once, after 2000 ms. The next shot is armed by rearm once the
     * timed shot is done, so captures do not pile up. A new Timer is created only after onStop has
     * cleared the old one.
     */
    fun startTimer() {
        if (timer == null) {
            timer = Timer();
        }

         timer?.schedule(object : java.util.TimerTask(){
            override fun run() {
                // This runs on the Timer's background thread, not the main thread.
                timedShot = true
                takePicture()
            }
        },2000)
    }

    fun test(){
        Log.d(LOGTAG, "TEST")
        takePicture()
    }

    fun takePicture(){
        Log.d(LOGTAG, "Take Picture")

        // The camera focuses before the shot so the code is sharp. A null photo is skipped without
        // scanning, and a timed one arms the next shot.
        fotoapparat.autoFocus().takePicture().toBitmap().whenAvailable { photo ->
            photo?.let {

                Log.d(LOGTAG, "Photo Available")
                val image = FirebaseVisionImage.fromBitmap(photo.bitmap)
                scanBarcodes(image)
            } ?: rearm()
        }
    }

    /** Arms the next timed shot after a timed shot, unless onStop came first. */
    private fun rearm() {
        if (timedShot) {
            timedShot = false
            startTimer()
        }
    }

    override fun onStart() {
        super.onStart()
        fotoapparat.start()
        // The camera is started first, so it is running when the first timed shot fires 2 seconds
        // later.
        startTimer()
    }

    override fun onStop() {
        super.onStop()
        fotoapparat.stop()

        timer?.cancel()
        timer?.purge()
        timedShot = false
        // A cancelled timer cannot be reused, so a new one is created on the next start
        timer = null
    }

    fun scanBarcodes(image: FirebaseVisionImage) {

        val options =
            FirebaseVisionBarcodeDetectorOptions.Builder()
                .setBarcodeFormats(
                    FirebaseVisionBarcode.FORMAT_QR_CODE,
                    FirebaseVisionBarcode.FORMAT_AZTEC)
                .build()

        val detector = FirebaseVision.getInstance().getVisionBarcodeDetector(options)

        detector.detectInImage(image)
            .addOnSuccessListener { barcodes -> // Task completed successfully

                for (barcode in barcodes) {
                    val bounds = barcode.boundingBox
                    val corners = barcode.cornerPoints

                    val rawValue = barcode.rawValue

                    val returnIntent = Intent()
                    returnIntent.putExtra(PARAMS.BARCODE, rawValue)
                    // The caller must check for result code 1000 and read the PARAMS.BARCODE
                    // extra.
                    setResult(RESULTS.BARCODE, returnIntent)
                    finish()

                    Log.d(LOGTAG, rawValue)

                    val valueType = barcode.valueType
                    when (valueType) {
                        FirebaseVisionBarcode.TYPE_WIFI -> {
                            val ssid = barcode.wifi!!.ssid
                            val password = barcode.wifi!!.password
                            val type = barcode.wifi!!.encryptionType
                        }
                        FirebaseVisionBarcode.TYPE_URL -> {
                            val title = barcode.url!!.title
                            val url = barcode.url!!.url
                        }
                    }
                }

                // This re-arms the next timed capture after every successful detection, including
                // one that found no barcode.
                rearm()
            }
            .addOnFailureListener {
                // Task failed with an exception; the next timed shot tries again.
                Log.e(LOGTAG, "Barcode detection failed", it)
                rearm()
            }
    }
}
