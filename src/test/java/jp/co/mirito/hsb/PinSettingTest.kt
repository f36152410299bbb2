/*
 * Sets up a registered device whose policy has force_pin set to 6 but which has no PIN, then
 * launches the app. The startup wizard must open on its passcode panel and stay there until a PIN
 * of the forced length is saved through ConfigViewModel's PIN dialog. The PIN is entered and
 * confirmed in that dialog each time.
 */
package jp.co.mirito.hsb

import android.app.Application
import android.content.DialogInterface
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.analytics.FirebaseAnalytics
import jp.co.mirito.hsb.activity.MainActivity
import jp.co.mirito.hsb.viewmodel.ConfigViewModel
import jp.co.mirito.hsb.viewmodel.StartupViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.AnalyticsTracker
import unnamed.BrowsingPolicyStore
import unnamed.SecureCredentials
import unnamed.StartupState

@RunWith(HsbTestRunner::class)
class PinSettingTest {
    @Test
    fun pinShorterThanForcePinKeepsTheWizardsPasscodePanel() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val tracker = AnalyticsTracker(FirebaseAnalytics.getInstance(app))
        // A registered device (HSB id, auth seed) whose policy asks for a 6-digit PIN; it has none.
        SecureCredentials(app, tracker).apply { performFirstRun(); storeAuthSeed("seed") }
        BrowsingPolicyStore(app, tracker).putPolicyDictData("""{"version":"1","entries":{"force_pin":6}}""")
        val activity = Robolectric.buildActivity(MainActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().windowFocusChanged(true).get()
        shadowOf(Looper.getMainLooper()).idle()
        val startup = ViewModelProvider(activity)[StartupViewModel::class.java]
        // Reads the wizard's current state type at each call, so one lambda serves every check
        // after a dialog closes.
        val panel = { (startup.stateLiveData.value as StartupState).type }
        assertEquals(StartupState.StartupStateType.PASSCODE_STATE, panel())

        // The 4-digit "1234" is shorter than force_pin and keeps the passcode panel; the 6-digit
        // "123456" moves the wizard to DONE_STATE.
        for ((pin, expected) in listOf("1234" to StartupState.StartupStateType.PASSCODE_STATE,
                "123456" to StartupState.StartupStateType.DONE_STATE)) {
            ViewModelProvider(activity)[ConfigViewModel::class.java].showPinDialog(false, null)
            shadowOf(Looper.getMainLooper()).idle()
            // Takes the dialog that showPinDialog just opened, since it is the latest one shown.
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.findViewById<EditText>(R.id.pin_new)!!.setText(pin)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(expected, panel())
        }
    }
}
