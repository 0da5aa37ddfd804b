/*
 * Hosts the app's web interface in a WebView and connects that page to Android features: phone
 * links, downloads, biometric login, barcode scanning, location and photo upload. The page sends
 * JSON commands through the "Android" JavaScript interface to postCommand, and the activity
 * answers by evaluating calledFromAndroid(json) in the page. Biometric data goes from the
 * save-login command to Goldfinger encrypt, then into PrefsHelper under HAS_BIO. On the
 * login-loaded command it comes back out through Goldfinger decrypt. Work that leaves the activity
 * (scanner, chooser, camera) returns through onActivityResult, which reads the state stored before
 * launch: javascriptElementID, mFilePathCallBack and mCameraPhotoPath.
 */
package com.veltevia.vacexmanager

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.core.content.FileProvider

import co.infinum.goldfinger.Goldfinger

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.karumi.dexter.listener.single.BasePermissionListener
import com.karumi.dexter.listener.single.PermissionListener
import com.veltevia.vacexmanager.Activity.MasterActivity
import com.veltevia.vacexmanager.Handlers.LinkHandlers
import com.veltevia.vacexmanager.Interface.BRJavascriptInterface
import com.veltevia.vacexmanager.Notifications.NotificationHelper
import com.veltevia.vacexmanager.Prefs.PrefsHelper

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.activity_main.*

import org.json.JSONException
import org.json.JSONObject

class MainActivity : MasterActivity() {
    /**
     * Holds "file:" plus the absolute path of the most recent temp image made for the camera;
     * onActivityResult uses it when the camera result carries no data.
     */
    var mCameraPhotoPath: String? = null

    var LOGTAG = "MainActivity"
    var goldfinger: Goldfinger? = null
    /**
     * Element ID taken from the barcode-scan command and sent back with the scanned value, so the
     * page knows which field to fill.
     */
    var javascriptElementID: String? = null
    var loaded: Boolean = false
    /**
     * Key alias passed to both Goldfinger encrypt and decrypt; decrypting a stored cipher needs
     * the same alias it was saved under.
     */
    var KEY_NAME: String = "key"
    /**
     * Registered on the WebView under the name "Android", which is how page scripts reach this
     * activity.
     */
    var brJSInterface: BRJavascriptInterface? = null
    /**
     * Pending answer for a page file input; each callback must receive exactly one onReceiveValue
     * call and is then set to null.
     */
    var mFilePathCallBack: ValueCallback<Array<Uri>>? = null
    var INPUT_FILE_REQUEST_CODE = 1
    /**
     * Results with this request code are only logged.
     */
    var ANDROID_OVERRIDE_REQUEST_CODE = 999

    /**
     * Restarts itself in onFinish and runs the loading animation until onPageFinished cancels it.
     */
    var mTimer: CountDownTimer? = null
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics

    /**
     * Setup order: analytics, notification channel, async token fetch, loading animation, WebView
     * clients and bridge, first URL, then the Goldfinger instance, which stays null until the end
     * of this method.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        Log.d(LOGTAG, "OnCreate")
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        AppSettings.NOTIFICATION_CHANNELS.NORMAL.let {
                channelID -> NotificationHelper.createNotificationChannel(
                    applicationContext,
                    "notification",
                    channelID,
                    getString(R.string.notification_channel_name),
                    getString(R.string.notification_channel_description))
        }

        // Runs asynchronously; on success the stored token moves to FIRE_TOKEN_OLD before the new
        // one is written, so two stored "A" and fetched "B" end as OLD=A, FIRE_TOKEN=B.
        FirebaseInstanceId.getInstance().instanceId
                .addOnCompleteListener(
                        object : OnCompleteListener<InstanceIdResult> {
                            override fun onComplete(task: Task<InstanceIdResult>) {
                                // A failed fetch leaves both stored tokens unchanged.
                                if (!task.isSuccessful) {
                                    Log.w(LOGTAG, "getInstanceId failed", task.exception)
                                    return
                                }

                                // Get new Instance ID token
                                val firebaseToken = task.result?.token
                                val sharedPrefs = getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE)
                                val oldToken = sharedPrefs?.getString(AppSettings.FIRE_TOKEN, "")

                                val sharedPrefsEditor = sharedPrefs?.edit()
                                if (oldToken != null && sharedPrefsEditor != null) {
                                    sharedPrefsEditor.putString(AppSettings.FIRE_TOKEN_OLD, oldToken)
                                }

                                sharedPrefsEditor?.putString(AppSettings.FIRE_TOKEN, firebaseToken)
                                sharedPrefsEditor?.apply()
                            }
                        })

        // Both frames are the same drawable, so the transition replays one image rather than
        // switching between two.
        val imageDraws = arrayOfNulls<Drawable>(2)
        imageDraws[0] = resources.getDrawable(R.drawable.vac_loading, null)
        imageDraws[1] = resources.getDrawable(R.drawable.vac_loading, null)

        val td = TransitionDrawable(imageDraws)
        imageView.setImageDrawable(td)

        // Restarts itself every second until the page has finished loading
        mTimer = object: CountDownTimer(1000, 1000) {
            // Each one-second cycle restarts the timer and runs a 1000 ms transition, so the
            // animation repeats roughly every second until cancelled.
            override fun onFinish() {
                mTimer?.start()
                td.startTransition(1000)
            }

            override fun onTick(millisUntilFinished: Long) {}
        }
        mTimer?.start()

        webView?.webViewClient = object : WebViewClient() {

            // A reported load error replaces the current page with the bundled no-internet page
            // from assets.
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                Log.d(LOGTAG, "Error!")
                Log.d(LOGTAG, error.toString())
                findViewById<WebView>(R.id.webView).loadUrl("file:///android_asset/html/noInternet/index.html")
            }

            // Ends the loading-animation loop and shows the WebView once a page finishes.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                mTimer?.cancel()
                view?.visibility = View.VISIBLE
            }

            // The URL is lowercased before the prefix checks, so each AppSettings.URLS prefix only
            // matches if it is written in lowercase.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val lowerURL = String.format("%s", request?.url.toString()).lowercase(Locale.getDefault())

                Log.d(LOGTAG, lowerURL)

                // When biometrics are available, the bio-check URL is swapped for BIO_ASK and the
                // load is consumed. When they are not, it falls through to the checks below. When
                // goldfinger is still null, the elvis branch throws.
                if (lowerURL.startsWith(AppSettings.URLS.BIO_CHECK)) {
                    val canAuthenticate: Boolean? = goldfinger?.canAuthenticate()
                    canAuthenticate?.let {
                        if (it) {
                            findViewById<WebView>(R.id.webView).loadUrl(AppSettings.URLS.BIO_ASK)
                            return true
                        }
                    } ?: throw NullPointerException()
                }

                // Phone links go to LinkHandlers in lowercased form instead of loading in the
                // WebView.
                if (lowerURL.startsWith("tel:")) {
                    LinkHandlers.handleTelLink(
                        applicationContext,
                        lowerURL
                    )
                    return true
                } else if (lowerURL.startsWith(AppSettings.URLS.DOWNLOAD)) {
                    Log.d(LOGTAG, "IS DOWNLOAD")
                    LinkHandlers.handleDownloadLink(
                        applicationContext,
                        String.format("%s", request?.url.toString()).replace("stream=False", "stream=true")
                    )
                    return true
                } else if (lowerURL.startsWith(AppSettings.URLS.DOWNLOAD_SYSTEM)) {
                    Log.d(LOGTAG, "IS DOWNLOAD SYSTEM")
                    LinkHandlers.handleDownloadLink(
                        applicationContext,
                        String.format("%s", request?.url.toString()).replace("stream=False", "stream=true")
                    )
                    return true
                        }
                else if (lowerURL.startsWith(AppSettings.URLS.DOWNLOAD_CRM_CERT)) {
                        Log.d(LOGTAG, "IS DOWNLOAD CRM CERT")
                        LinkHandlers.handleDownloadLink(
                            applicationContext,
                            String.format("%s", request?.url.toString()).replace("stream=False", "stream=true")
                        )
                        return true
                }
                else {
                    Log.d(LOGTAG, "NO URL OVERRIDE")
                    return false
                }
            }
        }

        brJSInterface = BRJavascriptInterface(this, this)

        // The custom chrome client supplies the geolocation prompt and the file chooser;
        // JavaScript and geolocation must be on for the page bridge and location requests to work.
        webView?.webChromeClient = BRWebChromeClient()
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.setGeolocationEnabled(true)
        webView?.addJavascriptInterface(brJSInterface, "Android")

        //** Check if we have any data coming from appropriate intents **/
        var hasAction = false
        // A launch intent with the "notification" extra set to true opens the notifications page
        // instead of the login page.
        if (intent != null) {
            Log.d(LOGTAG, "bundle is not null")
            hasAction = intent.getBooleanExtra("notification", false)
            if (hasAction) {
                Log.d(LOGTAG, "has bool")
                webView?.loadUrl(AppSettings.URLS.NOTIFICATIONS)
            }
        }
        else {
            Log.d(LOGTAG, "bunle is null")
        }

        // Exactly one of the two start URLs is loaded per onCreate.
        if(!hasAction) {
            //** load initial login url **/
            webView?.loadUrl(AppSettings.URLS.LOGIN_URL)
        }

        //** Initialize goldfinger **/
        goldfinger = Goldfinger.Builder(this)
            .logEnabled(false)
            .build()
    }

    /**
     * Only logs; the extras of an intent delivered here are not read, so the notifications page is
     * chosen only in onCreate.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.d(LOGTAG, "called onNewIntent")
        // TODO: if we want to do anything with the intent info coming
        // from on notificaton clicks
        // if we have a webView
    }

    /**
     * Encrypts msg under KEY_NAME behind the setup prompt. An error reloads the login page, and a
     * result goes to onSaveAuthResult, which stores the cipher.
     */
    fun saveBio(msg: String) {
        Log.d(LOGTAG, "Save Encryption")
        goldfinger?.encrypt(bioPromptParams(), KEY_NAME, msg, object : Goldfinger.Callback {
            override fun onError(e: Exception) {
                onGoldfingerError()
            }

            override fun onResult(result: Goldfinger.Result) {
                onSaveAuthResult(result)
            }
        })
    }

    /**
     * Decrypts the stored cipher behind the login prompt and, on success, splits the plain text on
     * "|||". Exactly two parts are sent to the page: "u1|||c9" becomes
     * {"command":"login-bio","uKey":"u1","cKey":"c9"}. Any other count, such as "a|||b|||c", sends
     * nothing.
     */
    fun bioLogin(cypher: String) {
        Log.d(LOGTAG, "Bio Ask")
        goldfinger?.decrypt(bioPromptParamsLogin(), KEY_NAME, cypher, object : Goldfinger.Callback {
            override fun onError(e: Exception) {
                toast("Unable to login")
            }

            override fun onResult(result: Goldfinger.Result) {
                when (result.type()) {
                    Goldfinger.Type.SUCCESS -> {
                        val results = result.value().toString()
                        if (results.contains("|||")) {
                            val list = results.split("|||")
                            if (list.size == 2) {
                                val jsonObj = JSONObject()
                                jsonObj.put("command", "login-bio")
                                jsonObj.put("uKey", list[0])
                                jsonObj.put("cKey", list[1])
                                val jsonString = jsonObj.toString()
                                val javascript = String.format("calledFromAndroid(%s);", jsonString)
                                findViewById<WebView>(R.id.webView).evaluateJavascript(javascript, null)
                            }
                        }
                    }

                    Goldfinger.Type.ERROR -> {
                        toast("An error occurred")
                    }

                    // INFO results cause no action.
                    Goldfinger.Type.INFO -> {}
                }
            }
        })
    }

    fun toast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
    }

    /**
     * Called when encryption fails; returns the page to the login URL.
     */
    fun onGoldfingerError() {
        Log.d(LOGTAG, "error")
        findViewById<WebView>(R.id.webView)?.loadUrl(AppSettings.URLS.LOGIN_URL)
    }

    /**
     * On success the Goldfinger value, the encrypted form of the key pair, is saved under HAS_BIO;
     * postCommand's login-loaded branch later reads it for bioLogin. The login page is then
     * reloaded.
     */
    fun onSaveAuthResult(result: Goldfinger.Result) {
        Log.d(LOGTAG, "onSaveAuthResult")
        when (result.type()) {
            Goldfinger.Type.SUCCESS -> {
                Log.d(LOGTAG, "Success")
                PrefsHelper.save(this, AppSettings.HAS_BIO, result.value().toString())
                findViewById<WebView>(R.id.webView)?.loadUrl(AppSettings.URLS.LOGIN_URL)
            }

            Goldfinger.Type.INFO -> {
                Log.d(LOGTAG, "info")
            }

            Goldfinger.Type.ERROR -> {
                Log.d(LOGTAG, "error")
                toast("Error")
            }
        }
    }

    /**
     * Logs the result type and shows a toast only on ERROR.
     */
    fun onGoldfingerResult(result: Goldfinger.Result) {
        Log.d(LOGTAG, "onGoldfingerResult")
        when (result.type()) {
            Goldfinger.Type.SUCCESS -> {
                Log.d(LOGTAG, "Success")
            }

            Goldfinger.Type.INFO -> {
                Log.d(LOGTAG, "info")
            }

            Goldfinger.Type.ERROR -> {
                Log.d(LOGTAG, "error")
                toast("Error")
            }
        }
    }

    /**
     * Prompt for saving credentials; it differs from bioPromptParamsLogin only in its title.
     */
    fun bioPromptParams(): Goldfinger.PromptParams {
        return Goldfinger.PromptParams.Builder(this)
            .description(R.string.bio_description)
            .title(R.string.bio_setup_title)
            .negativeButtonText(R.string.bio_cancel)
            .build()
    }

    /**
     * Prompt for the biometric login; it shares the description and cancel text with the setup
     * prompt.
     */
    fun bioPromptParamsLogin(): Goldfinger.PromptParams {
        return Goldfinger.PromptParams.Builder(this)
            .description(R.string.bio_description)
            .title(R.string.bio_login_title)
            .negativeButtonText(R.string.bio_cancel)
            .build()
    }

    /**
     * Parses a JSON command from the page. Input that is not JSON throws JSONException, a missing
     * or null "command" does nothing, and unknown commands are ignored. Required fields read with
     * getString throw if absent.
     */
    @Throws(JSONException::class)
    override fun postCommand(commandMsg: String) {
        val jsonCommand = JSONObject(commandMsg)
        if(!jsonCommand.isNull("command")) {
            val command = jsonCommand.getString("command")
            when(command) {
                "save-login" -> {
                    val uKey = jsonCommand.getString("uKey")
                    val cKey = jsonCommand.getString("cKey")
                    // Joins the two keys with the same "|||" separator that bioLogin splits on, so
                    // a key containing "|||" would not survive the round trip.
                    val msg = String.format("%s|||%s", uKey, cKey)
                    saveBio(msg)
                }

                "login-loaded" -> {
                    // bio login
                    val cypher: String? = PrefsHelper.getString(this, AppSettings.HAS_BIO)
                    // Biometric login starts only when a saved cipher exists and is non-empty.
                    if (!cypher.isNullOrEmpty()) {
                        bioLogin(cypher.toString())
                    }
                }

                "barcode-scan" -> {
                    // Stored before the permission request so onActivityResult can echo it with
                    // the scanned value.
                    javascriptElementID = jsonCommand.getString("elementID")
                    Dexter.withActivity(this)
                        .withPermission(Manifest.permission.CAMERA)
                        .withListener(object : PermissionListener {
                            override fun onPermissionGranted(response: PermissionGrantedResponse) {
                                Log.d(LOGTAG,"Camera permission got")
                                val intent = Intent(applicationContext, BarcodeScanningActivity::class.java)
                                // The scanner's result comes back to onActivityResult under
                                // AppSettings.RESULTS.BARCODE.
                                startActivityForResult(intent, AppSettings.RESULTS.BARCODE);
                            }

                            // On denial nothing is sent back to the page.
                            override fun onPermissionDenied(response: PermissionDeniedResponse) {
                                Log.d(LOGTAG,"Camera permission denied!")
                            }

                            // Continuing the token goes straight to the system permission dialog
                            // without showing an explanation first.
                            override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {
                                token?.continuePermissionRequest()
                            }
                        }).check()

                }

                "location" -> {
                    // BasePermissionListener ignores the outcome; this only asks for location
                    // permission so later geolocation prompts can succeed.
                    Dexter.withActivity(this)
                        .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        .withListener(object : BasePermissionListener() {
                            override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {
                                token?.continuePermissionRequest()
                            }
                        }).check()
                }

                "reload" -> {
                    // Posting runs loadUrl on the WebView's UI thread, which WebView calls need
                    // when this command arrives from a JavaScript-interface thread.
                    webView?.post(object : Runnable {
                        override fun run() {
                            webView?.loadUrl(AppSettings.URLS.LOGIN_URL)
                        }
                    })
                }
            }
        }
    }

    //** This receives the results from the image chooser or for the barcode reader webview **/
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(LOGTAG,"OnActivityResults")

        // Without result data nothing is sent. Otherwise the scanned text and the saved elementID
        // go to calledFromAndroid as a scan-barcode-set command.
        if (requestCode == AppSettings.RESULTS.BARCODE) {
            data?.let {
                val barcode = it.getStringExtra(AppSettings.PARAMS.BARCODE)
                Log.d(LOGTAG, barcode)

                val jsonObj = JSONObject()
                jsonObj.put("command", "scan-barcode-set")
                jsonObj.put("barcode", barcode)
                jsonObj.put("elementID", javascriptElementID)
                val jsonString = jsonObj.toString()
                val javascript = String.format("calledFromAndroid(%s);", jsonString)
                Log.d(LOGTAG, javascript)
                webView?.evaluateJavascript(javascript, null)
            }
        } else if (requestCode == ANDROID_OVERRIDE_REQUEST_CODE) {
            Log.d(LOGTAG, "OVERRIDE")
        } else if (requestCode == INPUT_FILE_REQUEST_CODE) {
            Log.d(LOGTAG, "INPUT_FILE")

            // The file-chooser callback only exists from Lollipop on, so older versions skip this
            // branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                var results: Array<Uri?>? = null

                // Without a pending callback, the result goes to the superclass and is otherwise
                // dropped.
                if (requestCode == INPUT_FILE_REQUEST_CODE && mFilePathCallBack != null) {
                    Log.d(LOGTAG, String.format("%s", resultCode))

                    // Check that the response is a good one
                    if (resultCode == Activity.RESULT_OK) {
                        Log.d(LOGTAG, "RESULT OK")

                        // A camera capture writes through EXTRA_OUTPUT and may return no Intent,
                        // so the saved photo path is used. If that path is also null, results
                        // stays null.
                        if (data == null) {
                            if (mCameraPhotoPath != null) {
                                val nullResults = arrayOfNulls<Uri>(1)
                                nullResults[0] = Uri.parse(mCameraPhotoPath)
                                results = nullResults
                            }
                        } else if (data.clipData != null) {
                            val clipData = data.clipData

                            if (clipData == null) {
                                throw NullPointerException()
                            } else {
                                val temp_results = arrayOfNulls<Uri>(clipData.itemCount)

                                for (i in 0 until clipData.itemCount) {
                                    val item = clipData.getItemAt(i)
                                    val currUri = item.uri
                                    temp_results[i] = currUri
                                }

                                results = temp_results
                            }
                        } else {
                            // A single pick arrives as the data string; if that is absent, the
                            // camera path is used instead.
                            val dataString = data.dataString

                            if (dataString != null) {
                                val dataResults = arrayOfNulls<Uri>(1)
                                dataResults[0] = Uri.parse(dataString)
                                results = dataResults
                            } else {
                                val dataResults = arrayOfNulls<Uri>(1)
                                dataResults[0] = Uri.parse(mCameraPhotoPath)
                                results = dataResults
                            }
                        }
                        Log.d(LOGTAG, "BACK HERE")
                        // CALL THIS METHOD ONLY ONCE
                        mFilePathCallBack?.onReceiveValue(results as Array<Uri>?)
                        // Clearing the field ensures a later result cannot answer the same
                        // callback twice.
                        mFilePathCallBack = null
                    } else {
                        // CALL THIS METHOD ONLY ONCE
                        mFilePathCallBack?.onReceiveValue(null)
                        mFilePathCallBack = null
                    }
                } else {
                    super.onActivityResult(requestCode, resultCode, data)
                    Log.d(LOGTAG, "mFilePAthCallBack null")
                }
            }
        }
    }

    /**
     * Inner class so it can reach the activity's file-callback and camera-path fields and start
     * activities from it.
     */
    inner class BRWebChromeClient : WebChromeClient() {

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // TODO: progressbar
        }

        /**
         * Requests fine location and answers the page's origin through invoke(origin, allow,
         * retain). Granted means allow and remember; otherwise both are false.
         */
        override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
            Dexter.withActivity(this@MainActivity)
                    .withPermissions(
                            Manifest.permission.ACCESS_FINE_LOCATION)
                    .withListener(object : MultiplePermissionsListener {
                        override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>?, token: PermissionToken?) {
                            token?.continuePermissionRequest()
                        }

                        override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                            report?.let {
                                if (it.areAllPermissionsGranted()) {
                                    callback?.invoke(origin, true, true);
                                } else {
                                    callback?.invoke(origin, false, false)
                                }

                                it.isAnyPermissionPermanentlyDenied.let {
                                    // TODO: logic for calling a Toast
                                } ?: throw NullPointerException()
                            } ?: throw NullPointerException()
                        }
                    }
                    ).onSameThread().check()
        }

        /**
         * Returns true right away and answers the callback later: through onActivityResult after
         * the chooser, or with null if the camera permission is denied.
         */
        override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
            Log.d(LOGTAG,"onShow")
            Dexter.withActivity(this@MainActivity)
                .withPermission(Manifest.permission.CAMERA)
                .withListener(object : PermissionListener {
                    override fun onPermissionGranted(response: PermissionGrantedResponse) {
                        Log.d(LOGTAG,"Camera permission got")

                        // An older pending callback is answered with null before being replaced,
                        // so its file input does not wait forever.
                        if (mFilePathCallBack != null) {
                            mFilePathCallBack?.onReceiveValue(null)
                        }
                        mFilePathCallBack = filePathCallback

                        var takePictureIntent: Intent? = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

                        // Gallery pick restricted to openable image content, with multiple
                        // selection allowed.
                        var pickContentIntent: Intent = Intent(Intent.ACTION_GET_CONTENT)

                        pickContentIntent.addCategory(Intent.CATEGORY_OPENABLE)
                        pickContentIntent.type = "image/*"
                        pickContentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)

                        // A camera option is offered only when an app can handle the capture
                        // intent and a temp file was created.
                        if (takePictureIntent?.resolveActivity(packageManager) != null) {
                            // Create the File where the photo should go
                            val photoFile: File? = createImageFile()
                            takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath)

                            // Continue only if the File was successfully created
                            if (photoFile != null) {
                                // The "file:" prefix lets onActivityResult turn the path into a
                                // file URI. The camera itself gets a content URI from FileProvider
                                // under AppSettings.FILEPROVIDER.
                                mCameraPhotoPath = "file:" + photoFile.absolutePath

                                Log.d(LOGTAG, "Setting Cam" + mCameraPhotoPath)

                                val photoURI = FileProvider.getUriForFile(applicationContext,
                                        AppSettings.FILEPROVIDER,
                                        photoFile)
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                            } else {
                                takePictureIntent = null
                            }
                        } else {
                            takePictureIntent = null
                        }

                        // Always one initial intent: a copy of the camera intent, or an empty one
                        val intentArray: Array<Intent> = arrayOf(Intent())
                        if (takePictureIntent != null) {
                            intentArray[0] = Intent(takePictureIntent)
                        } else {
                            intentArray[0] = Intent()
                        }

                        // The gallery picker is the chooser's main intent, and the camera copy, or
                        // an empty Intent, is added as an extra initial option.
                        val chooserIntent = Intent(Intent.ACTION_CHOOSER)
                        chooserIntent.putExtra(Intent.EXTRA_INTENT, pickContentIntent)
                        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser")
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)
                        this@MainActivity.startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE)
                    }

                    override fun onPermissionDenied(response: PermissionDeniedResponse) {
                        Log.d(LOGTAG,"Camera permission denied!")
                        // The page's file input waits for an answer, so it gets none chosen.
                        filePathCallback?.onReceiveValue(null)
                    }

                    override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {
                        token?.continuePermissionRequest()
                    }
                }).check()

            // True tells the WebView that this client will deliver the file callback.
            return true
        }
    }

    //** Creates an empty image file for a picture the user takes. **/
    fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        // Names look like "JPEG_<yyyyMMdd_HHmmss>_". createTempFile appends generated digits and
        // ".jpg", so two calls in the same second still get distinct files.
        val imageFileName = "JPEG_" + timeStamp + "_"

        val mediaStorageDir = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "shared")
        // Photos go into the app's internal files directory under "shared", which the FileProvider
        // authority has to cover.
        val storageDir = File(this.application.filesDir, "shared") //context private
        // The directory is created on first use; createTempFile then makes an empty file that the
        // camera fills.
        if (!storageDir.exists()) storageDir.mkdirs()

        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",  /* suffix */
                storageDir      /* directory */
        )
    }


    /**
     * Back steps through the WebView history. With no history it does nothing, because super is
     * not called and the activity is not closed by Back.
     */
    override fun onBackPressed() {
        if (webView.canGoBack())
        {
            webView.goBack()
        }
    }
}
