/*
 * Runs the start wizard, registration, settings and the about screen against one HsbServerStub
 * shared by the whole class. Devices registered by earlier tests therefore stay on the server.
 * Each test launches its own MainActivity through start(). Wizard steps are judged by which panel
 * of the "startFragment" view is visible. Settings open through MainWebViewModel.emitPageRequest,
 * and each action is checked on the server, in the preferences or in the fragment manager.
 */
package jp.co.mirito.hsb

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.preference.TwoStatePreference
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.google.zxing.client.android.Intents
import jp.co.mirito.hsb.activity.MainActivity
import jp.co.mirito.hsb.fragment.EulaFragment
import jp.co.mirito.hsb.fragment.MyPreferenceFragment
import jp.co.mirito.hsb.stub.HsbServerStub
import jp.co.mirito.hsb.viewmodel.ConfigViewModel
import jp.co.mirito.hsb.viewmodel.MainWebViewModel
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import unnamed.AppInfo
import unnamed.AppVersion
import unnamed.CookieStore
import unnamed.PreferencesManager

/**
 * From the app's start, against the server stand-in: the start wizard and registration, the
 * settings (a switch, unregistering, clearing cookies) and the about screen.
 */
@RunWith(HsbTestRunner::class)
class RegistrationTest {
    companion object {
        private lateinit var server: HsbServerStub

        @BeforeClass @JvmStatic
        fun startServer() {
            server = HsbServerStub().start()
            System.setProperty(AppInfo.BASE_URL_PROPERTY, server.getBaseUrl())
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            server.stop()
            System.clearProperty(AppInfo.BASE_URL_PROPERTY)
        }
    }

    @After
    fun forgetCookieManager() {
        // CookieStore's manager outlives Robolectric's per-test application.
        CookieStore.setCookieManager(null)
    }

    /**
     * setup() takes the activity through create, start, postCreate, resume and visible. Window
     * focus is then given, and the main looper is idled so that posted work has run before the
     * test looks at the screen.
     */
    private fun start(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().windowFocusChanged(true).also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * The !! throws when the wizard fragment is absent, for example after register has left it.
     */
    private fun wizard(activity: MainActivity): View =
        activity.supportFragmentManager.findFragmentByTag("startFragment")!!.requireView()

    /**
     * Clicks the view with the given id, then idles the main looper so that the click's effects
     * are on screen before the next check.
     */
    private fun click(view: View, id: Int) {
        view.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Only VISIBLE counts, so INVISIBLE and GONE panels both read as not shown.
     */
    private fun shown(view: View, id: Int) = view.findViewById<View>(id).visibility == View.VISIBLE

    /** Registers through ConfigViewModel, as the scanner's result does, then leaves the wizard by its Done button. */
    private fun register(activity: MainActivity) {
        ViewModelProvider(activity)[ConfigViewModel::class.java].processAuthSeed(server.mintCode("acme"))
        // The wait needs both the wizard's done panel and the server's record of the device.
        // Either can come first.
        idleUntil { shown(wizard(activity), R.id.doneView) && server.devices.containsKey(activity.credentials.readHSBId()) }
        click(wizard(activity), R.id.btnDone)
        idleUntil { activity.supportFragmentManager.findFragmentByTag("startFragment") == null }
    }

    @Test
    fun wizardPanelsFollowTheButtons() {
        val wizard = wizard(start().get())
        assertTrue(shown(wizard, R.id.viewStart))
        // Setup leads to the setup panel, About replaces it, and OK leads on to the register
        // panel.
        click(wizard, R.id.btn_setup)
        assertTrue(shown(wizard, R.id.view_setup_hsb))
        click(wizard, R.id.btnAbout)
        assertTrue(shown(wizard, R.id.view_about_hsb) && !shown(wizard, R.id.view_setup_hsb))
        click(wizard, R.id.btnOk)
        assertTrue(shown(wizard, R.id.viewRegister))
    }

    @Test
    fun scannedCodeRegistersTheDeviceAndTheWizardMovesOn() {
        val activity = start().get()
        val wizard = wizard(activity)
        click(wizard, R.id.btn_setup)
        click(wizard, R.id.btnOk)
        click(wizard, R.id.btn_qrCode)
        // The processing panel shows while the scanner is open.
        assertTrue(shown(wizard, R.id.processingView))
        // The scanner (zxing) was started; its result carries a code the stand-in minted.
        val scan = shadowOf(activity).nextStartedActivityForResult
        // Hands the scanner's result back to the activity as the started activity's answer.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
            Intent().putExtra(Intents.Scan.RESULT, server.mintCode("acme")))
        idleUntil { shown(wizard, R.id.doneView) }
        val hsbId = activity.credentials.readHSBId()
        val device = server.devices[hsbId]!!
        // The seed the app stored must equal the one the server recorded for that device, and the
        // SSO domain must be the minting domain.
        assertEquals(device.seed, activity.credentials.readAuthSeed())
        assertEquals("acme", activity.credentials.readSSODomain())
    }

    @Test
    fun refusedOrNonCodeTextShowsTheErrorPanel() {
        val activity = start().get()
        val wizard = wizard(activity)
        val config = ViewModelProvider(activity)[ConfigViewModel::class.java]
        // A code from another server: authseed_request answers 403.
        config.processAuthSeed(HsbServerStub().mintCode("acme"))
        idleUntil { shown(wizard, R.id.errorView) }
        click(wizard, R.id.btnReturn)
        assertTrue(shown(wizard, R.id.viewStart))
        // Plain text that is not a code must also end in the error panel.
        config.processAuthSeed("hello")
        idleUntil { shown(wizard, R.id.errorView) }
        // Neither failed attempt may leave a seed stored.
        assertNull(activity.credentials.readAuthSeed())
    }

    private fun openSettings(activity: MainActivity): MyPreferenceFragment {
        ViewModelProvider(activity)[MainWebViewModel::class.java].emitPageRequest()
        idleUntil { activity.supportFragmentManager.findFragmentByTag("settings") != null }
        return activity.supportFragmentManager.findFragmentByTag("settings") as MyPreferenceFragment
    }

    @Test
    fun settingsSwitchPersistsAcrossRestart() {
        val controller = start()
        register(controller.get())
        // Toggling the prefOverrideDefaultPage switch writes "1" under pref_skip_start_page.
        val skipStart = openSettings(controller.get()).findPreference<TwoStatePreference>("prefOverrideDefaultPage")!!
        skipStart.performClick()
        assertEquals("1", PreferencesManager.getInstance().getString("pref_skip_start_page"))
        // The first activity is fully destroyed, so the second one can only read the switch's
        // state back from the preferences.
        controller.pause().stop().destroy()
        val again = openSettings(start().get()).findPreference<TwoStatePreference>("prefOverrideDefaultPage")!!
        assertTrue(again.isChecked)
    }

    @Test
    fun unregisterReachesTheServerWipesTheSeedAndShowsTheWizard() {
        val activity = start().get()
        register(activity)
        val device = server.devices[activity.credentials.readHSBId()]!!
        openSettings(activity).findPreference<androidx.preference.Preference>("prefClearDeviceAuthentication")!!.performClick()
        // The wait needs both the server's removed flag and the wizard's return.
        idleUntil { device.removed && activity.supportFragmentManager.findFragmentByTag("startFragment") != null }
        assertNull(activity.credentials.readAuthSeed())
        assertTrue(shown(wizard(activity), R.id.viewStart))
    }

    @Test
    fun aboutShowsTheVersionAndOpensEulaAndLicences() {
        val activity = start().get()
        register(activity)
        openSettings(activity).findPreference<androidx.preference.Preference>("prefAbout")!!.performClick()
        idleUntil { activity.supportFragmentManager.findFragmentByTag("about") != null }
        val about = activity.supportFragmentManager.findFragmentByTag("about")!!.requireView()
        // The version line is "Version " followed by AppVersion.versionName.
        assertEquals("Version " + AppVersion.versionName(activity), about.findViewById<TextView>(R.id.version).text.toString())
        click(about, R.id.eula)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("eula") is EulaFragment)
        click(about, R.id.licenses)
        assertEquals(OssLicensesMenuActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun clearCookiesEmptiesTheCookieManager() {
        val activity = start().get()
        register(activity)
        // The policy receives an allow_cookie entry before the cookie is set.
        activity.browsingPolicy.putEntryData("""{"allow_cookie":true}""")
        CookieManager.getInstance().setCookie("https://portal.example/", "s=1")
        openSettings(activity).findPreference<androidx.preference.Preference>("prefClearCookie")!!.performClick()
        // Passes once the cookie manager reports no cookies left.
        idleUntil { !CookieManager.getInstance().hasCookies() }
    }
}
