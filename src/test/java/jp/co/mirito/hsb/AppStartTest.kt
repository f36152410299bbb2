/*
 * Launches the app from its launcher intent on a fresh install and checks what the first start
 * sets up. It checks for the main fragment with the start wizard's first panel over it, a snackbar
 * about the missing device authentication, the unread notification channel, the stored
 * audio-notification flag and one scheduled cache cleanup.
 */
package jp.co.mirito.hsb

import android.os.Looper
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import jp.co.mirito.hsb.activity.MainActivity
import jp.co.mirito.hsb.application.HSBApplication
import jp.co.mirito.hsb.fragment.MainFragment
import jp.co.mirito.hsb.workers.CacheCleanupWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import unnamed.AboutFragment
import unnamed.PreferencesManager

@RunWith(HsbTestRunner::class)
class AppStartTest {
    @Test
    fun freshInstallShowsTheStartWizardOverThePortal() {
        val app = ApplicationProvider.getApplicationContext<HSBApplication>()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch)
            .setup().windowFocusChanged(true).get()
        // Runs the work posted to the main looper so that fragment transactions and posted
        // messages settle before anything is checked.
        shadowOf(Looper.getMainLooper()).idle()

        val fragments = activity.supportFragmentManager
        assertTrue(fragments.findFragmentById(R.id.main_fragment_host) is MainFragment)
        // No auth seed: checkInitialSetup sends START_VIEW and the wizard's first panel shows.
        assertTrue(fragments.findFragmentById(R.id.popup_fragment_host) is AboutFragment)
        assertTrue(activity.findViewById<android.view.View>(R.id.btn_setup).isShown)
        // The missing seed is also posted as a DisplayMessage of type SNACK: it shows as a snackbar.
        val snack = activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertEquals(activity.getString(R.string.msg_no_device_authentication), snack.text.toString())

        assertNotNull(NotificationManagerCompat.from(app).getNotificationChannel("unread_channel"))
        // The flag is stored as the string "TRUE", not as a boolean.
        assertEquals("TRUE", PreferencesManager.getInstance().getString("PREF_FLAG_AUDIO_NOTIF_SET"))
        // The cleanup work is looked up by the worker's class name used as its tag; a count of
        // exactly 1 shows the start enqueued it once.
        val cleanups = WorkManager.getInstance(app).getWorkInfosByTag(CacheCleanupWorker::class.java.name).get()
        assertEquals(1, cleanups.size)
    }
}
