/*
 * Feeds URLs to MainActivity's WebViewClient through shouldOverrideUrlLoading, as the WebView does
 * for a main-frame GET, and checks which ones the app handles itself (true) and which it leaves to
 * the WebView (false). Handled cases include dialer intents, downloads enqueued with
 * DownloadManager and the biometric check; load errors and back navigation are covered too.
 * downloadTitles lists the titles of the shadow DownloadManager's requests.
 */
package com.veltevia.vacexmanager

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebViewClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LinksTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * request() builds the fake main-frame GET that the client receives.
     */
    private fun MainActivity.follow(url: String) = webShadow.webViewClient.shouldOverrideUrlLoading(web, request(url))

    private val downloads get() = shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)

    private fun downloadTitles(): List<String> {
        // Looks requests up by id from 0 to requestCount - 1 and reads each title.
        return (0 until downloads.requestCount).map { shadowOf(downloads.getRequest(it.toLong())).title.toString() }
    }

    @Test
    fun telOpensTheDialer() {
        val activity = startMain()
        assertTrue(activity.follow("tel:+4455501"))
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+4455501", dial.dataString)
    }

    @Test
    fun eachDownloadPrefixEnqueuesOneRequestNamedAfterF() {
        val activity = startMain()
        // For each prefix the name comes from the f parameter, keeping only its last path segment:
        // docs/report.pdf gives report.pdf.
        assertTrue(activity.follow(AppSettings.URLS.DOWNLOAD + "file?f=docs/report.pdf"))
        assertTrue(activity.follow(AppSettings.URLS.DOWNLOAD_SYSTEM + "?f=plan.xlsx"))
        assertTrue(activity.follow(AppSettings.URLS.DOWNLOAD_CRM_CERT + "?id=3&f=cert.pdf"))
        assertEquals(listOf("Downloading report.pdf...", "Downloading plan.xlsx...", "Downloading cert.pdf..."), downloadTitles())
        // The file is saved under that name in the app's external "Shared" files directory.
        assertEquals(Uri.fromFile(File(app.getExternalFilesDir("Shared"), "report.pdf")), shadowOf(downloads.getRequest(0)).destination)
    }

    @Test
    fun downloadNameFallsBackToTheUrlsGuess() {
        val activity = startMain()
        // An f of "", "." or ".." is not used; the name falls back to memo.pdf from the URL, as
        // with no f at all, giving four equal titles.
        for (f in listOf("", ".", "..")) activity.follow(AppSettings.URLS.DOWNLOAD + "memo.pdf?f=$f")
        activity.follow(AppSettings.URLS.DOWNLOAD + "memo.pdf")
        assertEquals(List(4) { "Downloading memo.pdf..." }, downloadTitles())
    }

    @Test
    fun bioCheckAsksForBiometricsOnlyWhenTheyCanAuthenticate() {
        val activity = startMain()
        val biometrics: ShadowBiometricManager = Shadow.extract(app.getSystemService(BiometricManager::class.java))
        biometrics.setCanAuthenticate(false)
        // With biometrics off BIO_CHECK is not handled and the login page loads; with them on it
        // is handled, the query ignored, and BIO_ASK loads.
        assertFalse(activity.follow(AppSettings.URLS.BIO_CHECK))
        assertEquals(AppSettings.URLS.LOGIN_URL, activity.webShadow.lastLoadedUrl)

        biometrics.setCanAuthenticate(true)
        assertTrue(activity.follow(AppSettings.URLS.BIO_CHECK + "?r=1"))
        assertEquals(AppSettings.URLS.BIO_ASK, activity.webShadow.lastLoadedUrl)
    }

    @Test
    fun otherUrlsAreLoadedByTheWebViewAndErrorsShowTheOfflinePage() {
        val activity = startMain()
        // A plain page on the base URL is left to the WebView.
        assertFalse(activity.follow(AppSettings.URLS.BASE_URL + "home.aspx"))
        val offline = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        // A host-lookup error on the main frame replaces the page with the bundled offline page.
        activity.webShadow.webViewClient.onReceivedError(activity.web, request(AppSettings.URLS.LOGIN_URL), offline)
        assertEquals("file:///android_asset/html/noInternet/index.html", activity.webShadow.lastLoadedUrl)
    }

    @Test
    fun backGoesBackInTheHistory() {
        val activity = startMain()
        // Two history entries let the WebView go back, so back calls goBack once instead of
        // finishing the activity.
        activity.webShadow.pushEntryToHistory(AppSettings.URLS.LOGIN_URL)
        activity.webShadow.pushEntryToHistory(AppSettings.URLS.NOTIFICATIONS)
        activity.onBackPressed()
        assertEquals(1, activity.webShadow.goBackInvocations)
        assertFalse(activity.isFinishing)
    }
}
