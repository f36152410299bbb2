/*
 * Checks the push side against a fresh HsbServerStub for each test, whose pushTokens map records
 * the token registered for each HSB id. Tokens come either from
 * HSBFirebaseMessagingService.onNewToken or from a TokenRegisterWorker run through WorkManager.
 * Data messages must produce exactly one notification that opens MainActivity. The base URL system
 * property is set before each test and cleared after it.
 */
package jp.co.mirito.hsb

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.google.firebase.messaging.RemoteMessage
import jp.co.mirito.hsb.activity.MainActivity
import jp.co.mirito.hsb.stub.HsbServerStub
import jp.co.mirito.hsb.workers.TokenRegisterWorker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import unnamed.AppInfo
import unnamed.PreferencesManager

/** From the app's start: push messages and the push token's registration with the server. */
@RunWith(HsbTestRunner::class)
class PushTest {
    private lateinit var server: HsbServerStub
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    @Before
    fun startServer() {
        server = HsbServerStub().start()
        System.setProperty(AppInfo.BASE_URL_PROPERTY, server.getBaseUrl())
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty(AppInfo.BASE_URL_PROPERTY)
    }

    /**
     * Keeps polling the main looper every 20 ms for up to 10 s, then asserts the condition. Unlike
     * the package-level idleUntil, it does not idle once more before the final check.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    /**
     * Builds and sets up a whole MainActivity only to read the HSB id stored in its credentials.
     */
    private fun hsbId() = Robolectric.buildActivity(MainActivity::class.java).setup().get().credentials.readHSBId()

    @Test
    fun newTokenReachesTheServerAndIsNotSentTwice() {
        val hsbId = hsbId()
        val service = Robolectric.buildService(HSBFirebaseMessagingService::class.java).create().get()
        service.onNewToken("token-1")
        idleUntil { server.pushTokens[hsbId] == "token-1" }
        // Once the first token is registered, the isFCMUpdateNeededToSSSO preference must read
        // "false".
        idleUntil { PreferencesManager.getInstance().getString("isFCMUpdateNeededToSSSO") == "false" }
        service.onNewToken("token-2")
        // The second token gets half a second to reach the server, yet the server must still hold
        // "token-1".
        Thread.sleep(500)
        assertEquals("token-1", server.pushTokens[hsbId])
    }

    @Test
    fun dataMessageShowsANotificationThatOpensMainActivity() {
        // POST_NOTIFICATIONS is granted so the service may post the notification.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val service = Robolectric.buildService(HSBFirebaseMessagingService::class.java).create().get()
        // A data-only message with title and message keys; "hsb@fcm" is its destination.
        service.onMessageReceived(RemoteMessage.Builder("hsb@fcm").addData("title", "Mail").addData("message", "New mail").build())
        // single() fails when there are zero notifications or more than one.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("New mail", shadowOf(notification).contentText)
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
    }

    @Test
    fun tokenRegisterWorkerRegistersItsPayload() {
        val hsbId = hsbId()
        val request = OneTimeWorkRequestBuilder<TokenRegisterWorker>()
            .setInputData(workDataOf(TokenRegisterWorker.TAG_PAYLOAD to "worker-token")).build()
        val workManager = WorkManager.getInstance(app)
        workManager.enqueue(request)
        // get() blocks on the WorkInfo future; the wait ends only when the worker has succeeded.
        idleUntil { workManager.getWorkInfoById(request.id).get()?.state == WorkInfo.State.SUCCEEDED }
        assertEquals("worker-token", server.pushTokens[hsbId])
    }
}
