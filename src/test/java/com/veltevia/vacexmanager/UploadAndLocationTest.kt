package com.veltevia.vacexmanager

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.MediaStore
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import androidx.core.content.FileProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UploadAndLocationTest {
    private val app = RuntimeEnvironment.getApplication()

    /** FileProvider keeps its roots in a static cache, and each Robolectric test has a new files dir. */
    @Before
    fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** What the page's <input type=file> gets: one entry per answer. */
    private class Answers : ValueCallback<Array<Uri>> {
        val values = mutableListOf<List<Uri>?>()
        override fun onReceiveValue(value: Array<Uri>?) {
            values += value?.toList()
        }
    }

    private fun startWithCamera(): MainActivity {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val camera = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.camera"; name = "Capture" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera)
        return startMain()
    }

    private fun MainActivity.choose(answers: Answers): Intent {
        assertTrue(webShadow.webChromeClient.onShowFileChooser(web, answers, null))
        val started = shadowOf(this).nextStartedActivityForResult
        assertEquals(INPUT_FILE_REQUEST_CODE, started.requestCode)
        return started.intent
    }

    @Test
    fun pickedImagesReachThePage() {
        val activity = startWithCamera()
        val answers = Answers()
        val chooser = activity.choose(answers)
        val pick = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        assertEquals("image/*", pick.type)
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))

        val two = Intent().apply {
            clipData = ClipData.newRawUri("", Uri.parse("content://media/images/1")).apply { addItem(ClipData.Item(Uri.parse("content://media/images/2"))) }
        }
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, two)
        val chooser2 = activity.choose(answers)
        shadowOf(activity).receiveResult(chooser2, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/images/3")))

        assertEquals(listOf(listOf("content://media/images/1", "content://media/images/2"), listOf("content://media/images/3")),
            answers.values.map { uris -> uris?.map { it.toString() } })
    }

    @Test
    fun cameraShotReachesThePageAsItsFile() {
        val activity = startWithCamera()
        val answers = Answers()
        val chooser = activity.choose(answers)
        val capture = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.single() as Intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("content://${AppSettings.FILEPROVIDER}/shared/", output.toString().substringBeforeLast('/') + "/")

        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null)
        val photo = File(answers.values.single()!!.single().path!!)
        assertEquals(File(activity.filesDir, "shared"), photo.parentFile)
        assertTrue(photo.name.startsWith("JPEG_") && photo.name == output.lastPathSegment && photo.exists())
    }

    @Test
    fun pendingChooserAndCancelAreAnsweredNull() {
        val activity = startWithCamera()
        val first = Answers()
        val second = Answers()
        activity.choose(first)
        val chooser = activity.choose(second)
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null)
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/images/4")))
        assertEquals(listOf(null), first.values)
        assertEquals(listOf(null), second.values)
    }

    @Test
    fun deniedCameraAnswersTheChooserNull() {
        val activity = startMain()
        val answers = Answers()
        assertTrue(activity.webShadow.webChromeClient.onShowFileChooser(activity.web, answers, null))
        answerDexter(activity, granted = false)
        assertEquals(listOf(null), answers.values)
    }

    @Test
    fun geolocationIsGrantedOnlyWithThePermission() {
        val answers = mutableListOf<String>()
        val callback = GeolocationPermissions.Callback { origin, allow, retain -> answers += "$origin $allow $retain" }

        val denied = startMain()
        denied.webShadow.webChromeClient.onGeolocationPermissionsShowPrompt("https://portal.company.example", callback)
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), answerDexter(denied, granted = false))
        assertEquals(listOf("https://portal.company.example false false"), answers)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        startMain().webShadow.webChromeClient.onGeolocationPermissionsShowPrompt("https://portal.company.example", callback)
        idle()
        assertEquals(listOf("https://portal.company.example false false", "https://portal.company.example true true"), answers)
    }
}
