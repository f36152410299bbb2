/*
 * Drives MainActivity through a Compose rule against a fresh HsbServerStub for each test. The
 * stub's base URL reaches the app through the AppInfo.BASE_URL_PROPERTY system property. Each test
 * first registers the device by giving ConfigViewModel a code minted by the stub. It then reports
 * SSO success straight to the WebView's client, which starts the browsing-policy request. The
 * outcome is either the main browser fragment or a dialog message. Waiting goes through the
 * package's idleUntil, which runs the main looper until a condition holds.
 */
package jp.co.mirito.hsb

import android.app.NotificationManager
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import jp.co.mirito.hsb.activity.MainActivity
import jp.co.mirito.hsb.stub.HsbServerStub
import jp.co.mirito.hsb.viewmodel.ConfigViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.AppInfo
import unnamed.PreferencesManager
import java.net.InetAddress
import java.net.ServerSocket

/** From the app's start: the portal page, the policy check, the permission dialog. */
@RunWith(HsbTestRunner::class)
class PortalTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private lateinit var server: HsbServerStub

    @Before
    fun startServer() {
        server = HsbServerStub().start()
        // The property is set before any test step and cleared in stopServer, so a later test
        // class does not reach a stopped server.
        System.setProperty(AppInfo.BASE_URL_PROPERTY, server.getBaseUrl())
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty(AppInfo.BASE_URL_PROPERTY)
    }

    private val activity get() = compose.activity

    private fun register() {
        // Registration runs asynchronously, so the wait ends only once the stub holds a device
        // under the id the app stored.
        ViewModelProvider(activity)[ConfigViewModel::class.java].processAuthSeed(server.mintCode("acme"))
        idleUntil { server.devices.containsKey(activity.credentials.readHSBId()) }
    }

    private val webView get() = activity.findViewById<WebView>(R.id.webview1)

    /** The portal page reports the SSO login's success, as its shobosso-msg link does. */
    private fun ssoSucceeds() {
        // The WebView's client is called directly with the message link, without loading the
        // portal page.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "shobosso-msg://sso?auth_success")
    }

    private fun mainBrowserShown() = activity.supportFragmentManager.findFragmentByTag("mainBrowserFragment") != null

    /**
     * Gives the message text of the most recent dialog, or null when no dialog or message view
     * exists.
     */
    private fun shownMessage(): String? =
        ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun startPageLoadsAndAValidPolicyOpensTheMainBrowser() {
        assertEquals(activity.getString(R.string.startpage_url), shadowOf(webView).lastLoadedUrl)
        // The user agent must carry the " HDESecureBrowser/" token.
        assertTrue(webView.settings.userAgentString.contains(" HDESecureBrowser/"))
        register()
        ssoSucceeds()
        idleUntil { mainBrowserShown() }
        val hsbId = activity.credentials.readHSBId()
        // The policy path holds the domain "acme" that the code was minted for.
        assertTrue(server.requests.contains("GET /hsb/acme/browsing_policy/"))
        assertEquals(hsbId, activity.browsingPolicy.getHsbId())
        assertEquals("https://portal.example/", activity.browsingPolicy.getEntryList()!!.startUrl)
    }

    @Test
    fun refusedPolicyOrNoServerShowsTheCodesMessageAndStaysOnTheStartPage() {
        register()
        val device = server.devices[activity.credentials.readHSBId()]!!
        device.removed = true
        ssoSucceeds()
        idleUntil { shownMessage() == activity.getString(R.string.msg_your_device_authentication_has_expired) }
        device.removed = false
        val seed = activity.credentials.readAuthSeed()
        activity.credentials.storeAuthSeed("not-the-seed")
        ssoSucceeds()
        idleUntil { shownMessage() == activity.getString(R.string.msg_device_authentication_auth_error) }
        activity.credentials.storeAuthSeed(seed)
        server.devices.clear()
        ssoSucceeds()
        idleUntil { shownMessage() == activity.getString(R.string.msg_your_device_is_not_recognized) }
        // Port 0 gets a free port. Closing the socket right away leaves nothing listening on it,
        // so the app's request is refused and msg_system_error is expected.
        val closedPort = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        System.setProperty(AppInfo.BASE_URL_PROPERTY, "http://" + InetAddress.getLoopbackAddress().hostName + ":" + closedPort)
        ssoSucceeds()
        idleUntil { shownMessage() == activity.getString(R.string.msg_system_error) }
        assertFalse(mainBrowserShown())
    }

    @Test
    fun notificationDialogAnswersReachTheirHandlersAndCloseIt() {
        // With notifications disabled, the permission dialog is expected once the main browser is
        // shown.
        shadowOf(activity.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        register()
        ssoSucceeds()
        idleUntil { mainBrowserShown() }
        val prefs = PreferencesManager.getInstance()
        // Both answers are tried in turn. After each one, the asked flag in the preferences marks
        // that the answer was handled, and the button must be gone.
        for (answer in listOf(R.string.notification_permission_allow, R.string.notification_permission_dont_allow)) {
            compose.onNodeWithText(activity.getString(answer)).performClick()
            idleUntil { prefs.getBoolean("PREF_VALUE_ASKED_FOR_NOTIFICATION_ACCESS", false) }
            compose.onNodeWithText(activity.getString(answer)).assertDoesNotExist()
            // Asked again, for the other answer.
            prefs.remove("PREF_VALUE_ASKED_FOR_NOTIFICATION_ACCESS")
            // The flag was removed first, so the modal can be shown again for the next answer.
            activity.permissionRequestViewModel.showNotificationPermissionModal()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
