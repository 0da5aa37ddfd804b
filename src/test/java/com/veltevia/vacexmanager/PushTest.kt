/*
 * Follows a Firebase data message through BRFirebaseMessageService: the service posts the message
 * id and the kept token to the app's API, here a MockWebServer, and shows a notification built
 * from the answer. Before each test the API base points at the server and token "t1" is saved;
 * pushAnswered queues one response, delivers the push and waits for the request. Token rotation by
 * both messaging services is checked too.
 */
package com.veltevia.vacexmanager

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.google.firebase.iid.FirebaseInstanceId
import com.veltevia.vacexmanager.Services.BRFirebaseIDService
import com.veltevia.vacexmanager.Services.BRFirebaseMessageService
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE)
    /**
     * A getter, so each read sees the notifications posted so far.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
    private val server = MockWebServer()

    @Before
    fun pointApiAtServer() {
        server.start()
        // Ends in /_api/, the prefix under which the service requests
        // notification/data/handler.ashx.
        AppSettings.URLS.API = server.url("/_api/").toString()
        // This token is sent as f in the form body.
        prefs.edit().putString(AppSettings.FIRE_TOKEN, "t1").commit()
    }

    @After
    fun stopServer() = server.shutdown()

    /** Pushes, waits for the API's answer to be handled, and gives the request the API got. */
    private fun pushAnswered(answer: MockResponse): RecordedRequest {
        server.enqueue(answer)
        deliverPush("id" to "7")
        // takeRequest returns null after 10 s without a request, so !! fails the test there.
        val request = server.takeRequest(10, TimeUnit.SECONDS)!!
        // Handling of the answer may still be running once the request arrives; sleeping and
        // idling lets it post the notification.
        Thread.sleep(300)
        idle()
        return request
    }

    @Test
    fun pushShowsTheNotificationThatOpensTheNotificationsPage() {
        val request = pushAnswered(MockResponse().setBody("""{"success":true,"notification":{"title":"Shift","message":"Your shift starts at 9","count":3}}"""))
        assertEquals("POST /_api/notification/data/handler.ashx", "${request.method} ${request.path}")
        // Form body: o carries the pushed id and f the kept token.
        assertEquals("o=7&f=t1", request.body.readUtf8())
        idleUntil("the notification") { notifications.isNotEmpty() }
        val shown = notifications.single()
        assertEquals("Shift", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Your shift starts at 9", shown.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(3, shown.number)
        assertEquals(AppSettings.NOTIFICATION_CHANNELS.NORMAL, shown.channelId)
        // Auto-cancel, so tapping the notification removes it.
        assertTrue(shown.flags and Notification.FLAG_AUTO_CANCEL != 0)

        // The PendingIntent's saved intent is started as MainActivity to see which page a tap
        // opens.
        val tap = shadowOf(shown.contentIntent).savedIntent
        assertEquals(AppSettings.URLS.NOTIFICATIONS, startMain(tap).webShadow.lastLoadedUrl)
    }

    @Test
    fun successWithoutTheNotificationStillShowsOne() {
        // Success without a notification object still posts one, with empty text.
        pushAnswered(MockResponse().setBody("""{"success":true}"""))
        idleUntil("the notification") { notifications.isNotEmpty() }
        assertEquals("", notifications.single().extras.getString(Notification.EXTRA_TEXT))
    }

    @Test
    fun refusedFailedOrMissingAnswersShowNothing() {
        // A refusal and a 500 each reach the server but show nothing.
        pushAnswered(MockResponse().setBody("""{"success":false}"""))
        pushAnswered(MockResponse().setResponseCode(500))
        // A push with no id, and one after shutdown, add no recorded request, so the count stays
        // at the first two.
        deliverPush()
        server.shutdown()
        deliverPush("id" to "7")
        Thread.sleep(500)
        idle()
        assertEquals(2, server.requestCount)
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun newTokensMoveTheKeptOneToOld() {
        // A new token is kept and the previous "t1" moves to the old slot.
        Robolectric.buildService(BRFirebaseMessageService::class.java,
            Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "t2")).create().startCommand(0, 1)
        assertEquals("t2", prefs.getString(AppSettings.FIRE_TOKEN, null))
        assertEquals("t1", prefs.getString(AppSettings.FIRE_TOKEN_OLD, null))

        // The instance-id service takes the token from FirebaseInstanceId, and "t2" moves to old.
        Robolectric.buildService(BRFirebaseIDService::class.java, Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1)
        assertEquals(FirebaseInstanceId.getInstance().token, prefs.getString(AppSettings.FIRE_TOKEN, null))
        assertEquals("t2", prefs.getString(AppSettings.FIRE_TOKEN_OLD, null))
    }
}
