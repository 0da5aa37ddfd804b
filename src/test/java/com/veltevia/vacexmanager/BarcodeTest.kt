/*
 * Drives the barcode flow end to end under Robolectric: a command posted from the page makes
 * MainActivity start BarcodeScanningActivity for a result, the scanner reads the picture that
 * showLens writes to a temp PNG and names in the camera.picture system property, and its result is
 * replayed into MainActivity, whose evaluated script is what the page would receive. scanFromPage
 * must come before openScanner, which takes the intent started for a result. The scanner's
 * controller is kept in a field so the @After method can tear it down and clear the property after
 * each test.
 */
package com.veltevia.vacexmanager

import android.Manifest
import android.app.Activity
import android.content.Intent
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import kotlinx.android.synthetic.main.activity_barcode_scanning.capture
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class BarcodeTest {
    /**
     * Set by openScanner and read by closeScanner; it stays null when a test never opens the
     * scanner, so the safe calls there skip the teardown.
     */
    private var scanner: ActivityController<BarcodeScanningActivity>? = null

    /** What the stand-in lens sees: a white picture, with the code drawn on it when there is one. */
    private fun showLens(format: BarcodeFormat?, text: String = "") {
        // With a null format no matrix is made, so every pixel below comes out white and the
        // picture holds no code.
        val matrix = format?.let { MultiFormatWriter().encode(text, it, 240, 240) }
        val image = BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB)
        // BitMatrix.get takes (x, y): set bits become black (0) and all others white, and the ==
        // true check keeps a null matrix white.
        for (x in 0 until 240) for (y in 0 until 240) image.setRGB(x, y, if (matrix?.get(x, y) == true) 0 else 0xFFFFFF)
        // A fresh temp file for each call, so a second showLens in one test points the property at
        // a new picture.
        val file = File.createTempFile("lens", ".png").apply { deleteOnExit() }
        ImageIO.write(image, "png", file)
        // The picture is handed over only through this system property, which closeScanner clears.
        System.setProperty("camera.picture", file.path)
    }

    private fun scanFromPage(granted: Boolean = true): MainActivity {
        // Without the grant the camera permission stays denied, so the request Dexter starts waits
        // for answerDexter.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val main = startMain()
        // The elementID given here comes back in the scan-barcode-set script the page receives.
        main.postCommand("""{"command":"barcode-scan","elementID":"e1"}""")
        return main
    }

    private fun MainActivity.openScanner(): BarcodeScanningActivity {
        // Takes the next activity started for a result and checks that its request code is the
        // barcode one.
        val request = shadowOf(this).nextStartedActivityForResult
        assertEquals(AppSettings.RESULTS.BARCODE, request.requestCode)
        // setup() brings the scanner through create, start and resume; the controller is kept for
        // teardown.
        scanner = Robolectric.buildActivity(BarcodeScanningActivity::class.java, request.intent).setup()
        return scanner!!.get()
    }

    /** The scanner's answer handed back to the page, as Android returns it to MainActivity. */
    private fun MainActivity.receive(scanning: BarcodeScanningActivity): String? {
        val result = shadowOf(scanning)
        // Replays the scanner's code and intent into MainActivity as Android would; the return is
        // null when nothing was evaluated.
        shadowOf(this).receiveResult(Intent(this, BarcodeScanningActivity::class.java), result.resultCode, result.resultIntent)
        return webShadow.lastEvaluatedJavascript
    }

    @After
    fun closeScanner() {
        // Pause, stop, destroy in lifecycle order, since setup left the activity resumed.
        scanner?.pause()?.stop()?.destroy()
        System.clearProperty("camera.picture")
    }

    @Test
    fun scannedQrCodeReachesThePage() {
        showLens(BarcodeFormat.QR_CODE, "HELLO-42")
        val main = scanFromPage()
        val scanning = main.openScanner()
        scanning.capture.performClick()
        // Decoding may hop through library threads, so the looper is idled until the scanner
        // finishes, bounded by idleUntil's 10 s deadline.
        idleUntil("the scan") { scanning.isFinishing }
        // The decoded text and the element id from the command both reach the page inside one
        // calledFromAndroid call.
        assertEquals("""calledFromAndroid({"command":"scan-barcode-set","barcode":"HELLO-42","elementID":"e1"});""", main.receive(scanning))
    }

    @Test
    fun aztecWifiCodeIsReadToo() {
        showLens(BarcodeFormat.AZTEC, "WIFI:S:Office;T:WPA;P:secret;;")
        val scanning = scanFromPage().openScanner()
        scanning.capture.performClick()
        idleUntil("the scan") { scanning.isFinishing }
        // Success is reported with the same code used as the request code, not RESULT_OK, and the
        // text sits under AppSettings.PARAMS.BARCODE.
        assertEquals(AppSettings.RESULTS.BARCODE, shadowOf(scanning).resultCode)
        assertEquals("WIFI:S:Office;T:WPA;P:secret;;", shadowOf(scanning).resultIntent.getStringExtra(AppSettings.PARAMS.BARCODE))
    }

    @Test
    fun pictureWithoutCodeArmsTheNextTimedShot() {
        showLens(null)
        val scanning = scanFromPage().openScanner()
        // Waits 2.6 s of wall time; the white picture gives no code, so the scanner must still be
        // running afterwards.
        val firstShot = System.currentTimeMillis() + 2_600
        idleUntil("the first timed shot") { System.currentTimeMillis() > firstShot }
        assertFalse(scanning.isFinishing)
        // The picture is swapped while the scanner runs; a later timed shot reads the new file
        // without any click.
        showLens(BarcodeFormat.QR_CODE, "https://portal.company.example/item/7")
        idleUntil("the next timed shot") { scanning.isFinishing }
        assertEquals("https://portal.company.example/item/7", shadowOf(scanning).resultIntent.getStringExtra(AppSettings.PARAMS.BARCODE))
    }

    @Test
    fun deniedCameraOpensNoScanner() {
        val main = scanFromPage(granted = false)
        answerDexter(main, granted = false)
        // generateSequence stops at the first null, so this drains every activity started since
        // the denial.
        val started = generateSequence { shadowOf(main).nextStartedActivity }.map { it.component?.className }.toList()
        assertFalse(BarcodeScanningActivity::class.java.name in started)
    }

    @Test
    fun cancelledScanSendsNothing() {
        val main = scanFromPage()
        val scanning = main.openScanner()
        // Back sets RESULT_CANCELED, and receive then finds no script evaluated.
        scanning.onBackPressed()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanning).resultCode)
        assertNull(main.receive(scanning))
    }
}
