package unnamed

import android.content.Context
import io.sentry.Sentry
import io.sentry.protocol.User
import jp.co.mirito.hsb.model.interfaces.Credentials

/**
 * Keeps the crash-report session tied to this device: refresh() sets the reporting user to the
 * device's HSB id (or clears it when the device is not registered).
 */
class SessionManager(
    private val context: Context,
    private val credentials: Credentials,
) {
    fun refresh() {
        val hsbId = credentials.readHSBId()
        Sentry.setUser(hsbId?.let { User().apply { id = it } })
    }
}
