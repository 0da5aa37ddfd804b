/*
 * Checks saving login credentials behind the biometric prompt and reading them back, with
 * SoftwareKeyStore in place of the hardware key store and the sensor switched per test through
 * ShadowBiometricManager. A save-login command opens the prompt; answerPrompt waits for it,
 * simulates a touch, then waits for the given outcome. The value kept under HAS_BIO is later
 * unlocked by a second prompt and sent to the page as a login-bio call. Error tests turn the
 * sensor off after start so the command fails, and the last test calls goldfinger's
 * CryptographyHandler directly.
 */
package com.veltevia.vacexmanager

import android.content.Intent
import android.hardware.biometrics.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.biometric.promptIsOpen
import androidx.biometric.touchSensor
import co.infinum.goldfinger.CryptographyHandler
import com.veltevia.vacexmanager.Prefs.PrefsHelper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowToast
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.IvParameterSpec

@RunWith(RobolectricTestRunner::class)
class BiometricsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each access extracts the shadow from the current application's service.
     */
    private val biometrics: ShadowBiometricManager get() = Shadow.extract(app.getSystemService(BiometricManager::class.java))

    @Before
    fun sensor() {
        // install empties the in-memory keys, so a key from one test never unlocks another test's
        // saved value.
        SoftwareKeyStore.install()
        biometrics.setCanAuthenticate(true)
    }

    private fun MainActivity.answerPrompt(result: () -> Boolean) {
        // The order matters: touchSensor marks the current prompt as answered and delivers success
        // through the view model, so the prompt must be open first; the final wait covers the
        // encryption or decryption that follows.
        idleUntil("the biometric prompt", ::promptIsOpen)
        touchSensor()
        idleUntil("the prompt's result", result)
    }

    @Test
    fun savedLoginComesBackToThePageAfterTheSensor() {
        // The notification extra makes the first page the notifications page, so the later
        // LOGIN_URL shows the save reloaded the login page.
        val activity = startMain(Intent(app, MainActivity::class.java).putExtra("notification", true))
        activity.postCommand("""{"command":"save-login","uKey":"u1","cKey":"c1"}""")
        activity.answerPrompt { PrefsHelper.getString(activity, AppSettings.HAS_BIO) != null }
        val kept = PrefsHelper.getString(activity, AppSettings.HAS_BIO)
        // Kept value is non-empty and has no "|||" separator, so the joined u1 and c1 text is not
        // stored as plain text.
        assertTrue(!kept.isNullOrEmpty() && !kept.contains("|||"))
        assertEquals(AppSettings.URLS.LOGIN_URL, activity.webShadow.lastLoadedUrl)

        activity.postCommand("""{"command":"login-loaded"}""")
        // The second prompt's outcome is a script evaluation carrying the decrypted login.
        activity.answerPrompt { activity.webShadow.lastEvaluatedJavascript != null }
        val script = activity.webShadow.lastEvaluatedJavascript
        assertTrue(script.startsWith("calledFromAndroid(") && script.endsWith(");"))
        // Strips the calledFromAndroid wrapper to parse its single JSON argument.
        val sent = JSONObject(script.removePrefix("calledFromAndroid(").removeSuffix(");"))
        assertEquals("login-bio", sent.getString("command"))
        assertEquals("u1", sent.getString("uKey"))
        assertEquals("c1", sent.getString("cKey"))
    }

    @Test
    fun nothingSavedAsksForNoFingerprint() {
        val activity = startMain()
        activity.postCommand("""{"command":"login-loaded"}""")
        // Sleeping and idling gives background work a chance; with nothing under HAS_BIO neither a
        // prompt nor a toast may appear.
        Thread.sleep(300)
        idle()
        assertTrue(!promptIsOpen())
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun saveErrorReloadsTheLoginPage() {
        val activity = startMain(Intent(app, MainActivity::class.java).putExtra("notification", true))
        // Turned off only after startMain, so start runs normally and the save alone fails.
        biometrics.setCanAuthenticate(false)
        activity.postCommand("""{"command":"save-login","uKey":"u1","cKey":"c1"}""")
        idle()
        assertEquals(AppSettings.URLS.LOGIN_URL, activity.webShadow.lastLoadedUrl)
        assertNull(PrefsHelper.getString(activity, AppSettings.HAS_BIO))
    }

    @Test
    fun loginErrorShowsAToast() {
        val activity = startMain()
        biometrics.setCanAuthenticate(false)
        // Any stored value makes login-loaded try to authenticate; with the sensor off that fails
        // with a toast.
        PrefsHelper.save(activity, AppSettings.HAS_BIO, "c2VjcmV0")
        activity.postCommand("""{"command":"login-loaded"}""")
        idle()
        assertEquals("Unable to login", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cryptographyHandlerRoundTripAndUninitialisedCipher() {
        val key = KeyGenerator.getInstance("AES").apply { init(128) }.generateKey()
        val encrypt = Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(Cipher.ENCRYPT_MODE, key) }
        val handler = CryptographyHandler.Default()
        // With an initialised cipher, encrypt returns non-null output.
        val sealed = handler.encrypt(BiometricPrompt.CryptoObject(encrypt), "u1|||c1")
        assertNotNull(sealed)
        // CBC decryption needs the IV that the encrypting cipher generated.
        val decrypt = Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(Cipher.DECRYPT_MODE, key, IvParameterSpec(encrypt.iv)) }
        assertEquals("u1|||c1", handler.decrypt(BiometricPrompt.CryptoObject(decrypt), sealed))

        // An uninitialised cipher makes encrypt return null rather than throw.
        assertNull(handler.encrypt(BiometricPrompt.CryptoObject(Cipher.getInstance("AES/CBC/PKCS5Padding")), "u1"))
    }
}
