/*
 * Turns Firebase Cloud Messaging traffic into app actions. Each incoming message becomes a
 * notification that opens MainActivity, and each new token goes to the injected DataSession.
 * Injection is done by hand in onCreate, before super.onCreate, so both lateinit fields are set
 * before Firebase delivers any callback.
 */
package jp.co.mirito.hsb

import android.content.Intent
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.internal.managers.ServiceComponentManager
import javax.inject.Inject
import jp.co.mirito.hsb.activity.MainActivity
import jp.co.mirito.hsb.model.interfaces.Credentials
import timber.log.Timber
import unnamed.AppConstants
import unnamed.DataSession
import unnamed.HSBFirebaseMessagingServiceInjector
import unnamed.NotificationHelper

/**
 * Receives the push messages and token changes of Firebase Cloud Messaging. A message is shown as
 * a notification on the channel made at start; tapping it opens MainActivity. A new token is
 * registered with the HSB server.
 */
@AndroidEntryPoint
class HSBFirebaseMessagingService : FirebaseMessagingService() {
    @Inject
    lateinit var fcmSsoRepository: DataSession

    @Inject
    lateinit var credentials: Credentials

    override fun onCreate() {
        (ServiceComponentManager(this).generatedComponent() as HSBFirebaseMessagingServiceInjector).inject(this)
        super.onCreate()
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        // The title falls back from the notification payload to the data map's "title" and then to
        // the app name, so it is never null; for example, a data-only message without a title
        // shows the app name.
        val title = message.notification?.title ?: data["title"] ?: getString(R.string.app_name)
        // The data map's "message" is tried before "body", and an empty string ends the chain.
        val body = message.notification?.body ?: data["message"] ?: data["body"] ?: ""
        Timber.tag(TAG).d("[onMessageReceived] from: ${message.from}")
        val helper = NotificationHelper(this, AppConstants.NOTIFICATION_CHANNEL_ID, "Unread Notification")
        val intent = Intent(this, MainActivity::class.java)
        // The same fixed NOTIFICATION_ID is passed for every message, and data["badge"] is passed
        // as it is, so it may be null.
        helper.showNotification(title, body, data["badge"], NOTIFICATION_ID, null, intent)
    }

    override fun onNewToken(token: String) {
        Timber.tag(TAG).d("[onNewToken] token refreshed")
        fcmSsoRepository.onNewToken(token, applicationContext)
    }

    companion object {
        private const val TAG = "HSBFcmService"
        private const val NOTIFICATION_ID = 1
    }
}
