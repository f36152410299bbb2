/*
 * Forwards events and user properties directly to the FirebaseAnalytics instance it was built
 * with.
 */
package unnamed

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The app's analytics, over Firebase Analytics (AppModule.createAnalytics).
 */
class AnalyticsTracker(private val firebaseAnalytics: FirebaseAnalytics) {

    /**
     * A null params bundle is passed on unchanged.
     */
    fun logEvent(name: String, params: Bundle?) {
        firebaseAnalytics.logEvent(name, params)
    }

    fun setUserProperty(name: String, value: String?) {
        firebaseAnalytics.setUserProperty(name, value)
    }
}
