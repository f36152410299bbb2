/*
 * Stores the PIN "1234", launches the app and checks when the "pinFragment" lock screen shows. It
 * must show at a fresh start, after a background stop longer than the delay and after five minutes
 * without user interaction; a wrong PIN must leave it and a biometric success must remove it. Time
 * passes only through idleFor on the main looper, which moves Robolectric's clock forward.
 */
package jp.co.mirito.hsb

import android.app.Application
import android.hardware.biometrics.BiometricManager
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.analytics.FirebaseAnalytics
import java.time.Duration
import jp.co.mirito.hsb.activity.MainActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import unnamed.PreferencesManager
import unnamed.AnalyticsTracker
import unnamed.SecureCredentials

// The lock's clock (System.currentTimeMillis in the app and HsbCoreData) follows Robolectric's.
@RunWith(HsbTestRunner::class)
@Config(instrumentedPackages = ["jp.co.mirito.hsb.application", "unnamed.HsbCoreData"])
class PinLockTest {
    /**
     * The controller is replaced in the biometric test, so every helper reads it anew.
     */
    private lateinit var controller: ActivityController<MainActivity>

    @Before
    fun launchWithAPin() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        SecureCredentials(app, AnalyticsTracker(FirebaseAnalytics.getInstance(app))).storePIN("1234")
        // A real clock is far past the never-set stop time, so a new start locks.
        idle(Duration.ofSeconds(10))
        controller = Robolectric.buildActivity(MainActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        idle(Duration.ZERO)
    }

    private fun idle(time: Duration) = shadowOf(Looper.getMainLooper()).idleFor(time)

    /**
     * The lock counts as shown while a fragment tagged "pinFragment" exists.
     */
    private fun pinShown() = controller.get().supportFragmentManager.findFragmentByTag("pinFragment") != null

    /**
     * Types the PIN into the input and presses OK, then runs the posted work so the result is
     * visible.
     */
    private fun enter(pin: String) {
        controller.get().findViewById<EditText>(R.id.pin_input).setText(pin)
        controller.get().findViewById<Button>(R.id.pin_ok).performClick()
        idle(Duration.ZERO)
    }

    @Test
    fun rightPinUnlocksWrongPinIsRefused() {
        assertTrue(pinShown())
        enter("9999")
        // A wrong PIN leaves the lock screen in place.
        assertTrue(pinShown())
        enter("1234")
        assertFalse(pinShown())
    }

    @Test
    fun backgroundLongerThanTheDelayLocks() {
        enter("1234")
        controller.pause().stop()
        idle(Duration.ofSeconds(2))
        controller.start().resume()
        idle(Duration.ZERO)
        // Two seconds in the background do not lock.
        assertFalse(pinShown())

        controller.pause().stop()
        idle(Duration.ofSeconds(4))
        controller.start().resume()
        idle(Duration.ZERO)
        // Four seconds do, so the background delay lies between 2 and 4 seconds.
        assertTrue(pinShown())
    }

    @Test
    fun fiveMinutesWithoutInteractionLocks() {
        enter("1234")
        // The interaction restarts the idle timer; 4 minutes later there is no lock, and 5 minutes
        // 1 second after it there is.
        controller.get().onUserInteraction()
        idle(Duration.ofMinutes(4))
        assertFalse(pinShown())
        idle(Duration.ofMinutes(1).plusSeconds(1))
        assertTrue(pinShown())
    }

    @Test
    fun biometricSuccessUnlocks() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The first activity is destroyed and time moves 4 seconds, so the rebuilt activity starts
        // locked.
        controller.pause().stop().destroy()
        idle(Duration.ofSeconds(4))
        PreferencesManager.getInstance().putString("enable_fingerprint", "1")
        // Biometrics count only with the fingerprint preference set to "1" and the biometric
        // manager reporting it can authenticate.
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        controller = Robolectric.buildActivity(MainActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        idle(Duration.ZERO)
        assertTrue(pinShown())
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        idle(Duration.ZERO)
        assertFalse(pinShown())
    }
}
