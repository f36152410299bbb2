package jp.co.mirito.hsb.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.compose.ui.platform.ComposeView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.zxing.client.android.Intents
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import jp.co.mirito.hsb.R
import jp.co.mirito.hsb.fragment.AboutFragment
import jp.co.mirito.hsb.fragment.EulaFragment
import jp.co.mirito.hsb.fragment.MainBrowserFragment
import jp.co.mirito.hsb.fragment.MainFragment
import jp.co.mirito.hsb.fragment.MyPreferenceFragment
import jp.co.mirito.hsb.viewmodel.ConfigViewModel
import jp.co.mirito.hsb.viewmodel.MainViewModel
import jp.co.mirito.hsb.viewmodel.MainWebViewModel
import jp.co.mirito.hsb.viewmodel.StartupViewModel
import unnamed.AboutViewModel
import unnamed.AnalyticsEvent
import unnamed.AppConstants
import unnamed.BrowsingPolicy
import unnamed.ComposeModalViewModel
import unnamed.DisplayMessage
import unnamed.NavigationEvent
import unnamed.SignalEvent

/**
 * The launcher activity: the portal page (MainFragment) as main content, the start wizard and the
 * PIN screen over it (BaseActivity), the main browser once the policy check lets the user in.
 */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    @Inject
    lateinit var browsingPolicy: BrowsingPolicy

    private val mainViewModel: MainViewModel by viewModels()

    /** The browser's model (MainBrowserFragment and its pages share it): pages ask here for uploads. */
    private val mainWebViewModel: MainWebViewModel by viewModels()

    /** The start wizard's, the settings' and About's models (shared with those fragments). */
    private val startupViewModel: StartupViewModel by viewModels()
    private val configViewModel: ConfigViewModel by viewModels()
    private val aboutViewModel: AboutViewModel by viewModels()

    /** The notification permission dialog's model (MainActivityContent shows it). */
    val permissionRequestViewModel: ComposeModalViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // On recreation the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.main_fragment_host, MainFragment(), "mainFragment")
                .commit()
        }

        mainViewModel.navigationEvent.observe(this) { event ->
            if (!event.handled()) {
                event.setHandled(true)
                when (event.target()) {
                    NavigationEvent.Target.START_VIEW -> showPopupFragment()
                    NavigationEvent.Target.MAIN_BROWSER -> showMainBrowser()
                    NavigationEvent.Target.CUSTOM_DIALOG -> showPermissionRequestDialog()
                    else -> {}
                }
            }
        }

        // Allow and Deny in the permission dialog are the user's answer to the notification prompt.
        permissionRequestViewModel.modalResult.observe(this) { granted ->
            if (granted) {
                mainViewModel.onNotificationAccessAccepted()
            } else {
                mainViewModel.onNotificationAccessDeclined()
            }
        }

        // A page's upload (onShowFileChooser) picks a file; the choice or the cancel goes back to it.
        mainWebViewModel.getImageChooserData().observe(this) { mimeTypes -> pickFile(mimeTypes) }

        // Messages of the portal page (device-auth results, upload refusals) show as a toast.
        mainViewModel.messageEvent.observe(this) { event ->
            if (!event.handled()) {
                event.setHandled(true)
                showNotice(DisplayMessage(DisplayMessage.DisplayType.TOAST, null, event.message()), null)
            }
        }

        // The start wizard (unnamed/AboutFragment): its QR-code button opens the scanner, its end
        // (mainEvent) closes it.
        startupViewModel.navigationEvent.observe(this) { event ->
            if (event is SignalEvent && event.seen == false) {
                event.seen = true
                launchScanner()
            }
        }
        startupViewModel.mainEvent.observe(this) { event ->
            if (event is SignalEvent && event.seen == false) {
                event.seen = true
                hidePopupFragment()
            }
        }
        // Settings: the browser's settings item (MainWebViewModel.emitPageRequest) opens them;
        // a preference's request to the activity is carried out here.
        mainWebViewModel.getPageRequestData().observe(this) { event ->
            if (event.seen == false) {
                event.seen = true
                showPage(MyPreferenceFragment(), "settings")
            }
        }
        configViewModel.pageRequest.observe(this) { request ->
            if (!request.handled) {
                request.handled = true
                when (request.message) {
                    AppConstants.PREFKEY_SET_DEVICE_AUTH_QRCODE -> launchScanner()
                    AppConstants.PREFKEY_CLEAR_DEVICE_AUTH -> {
                        // Unregistered: back to the wizard.
                        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                        showPopupFragment()
                    }
                    "prefNotificationsOff" -> openAppSettings()
                    "prefAbout" -> showPage(AboutFragment(), "about")
                }
            }
        }
        configViewModel.choiceDialog.observe(this) { request ->
            if (!request.handled) {
                request.handled = true
                AlertDialog.Builder(this)
                    .setSingleChoiceItems(request.choices, request.selected) { dialog, which ->
                        configViewModel.onChoiceSelected(request.key, which)
                        dialog.dismiss()
                    }
                    .show()
            }
        }
        configViewModel.errorDialog.observe(this) { message ->
            if (!message.handled) {
                message.handled = true
                AlertDialog.Builder(this).setMessage(message.message).setPositiveButton(android.R.string.ok, null).show()
            }
        }
        configViewModel.closeTabs.observe(this) { event ->
            if (event.seen == false) {
                event.seen = true
                mainWebViewModel.closeAllTabs(false)
            }
        }
        aboutViewModel.pageRequest.observe(this) { request ->
            if (!request.handled) {
                request.handled = true
                if (request.message == AboutViewModel.PAGE_EULA) showPage(EulaFragment(), "eula") else openLicenses()
            }
        }

        // The wizard's and the browser's analytics events are logged like the PIN screen's.
        startupViewModel.analyticsEvent.observe(this) { event ->
            if (event is AnalyticsEvent && !event.handled) {
                event.handled = true
                logFirebaseAction(event)
            }
        }
        mainWebViewModel.getAnalyticsData().observe(this) { event ->
            if (!event.handled) {
                event.handled = true
                logFirebaseAction(event)
            }
        }

        // Setting, changing and turning off the PIN (the wizard's screen-lock button, settings).
        configViewModel.pinDialog.observe(this) { request ->
            if (!request.handled) {
                request.handled = true
                showPinDialog(request)
            }
        }

        mainViewModel.dialogEvent.observe(this) { message ->
            if (!message.isWasSeenByUser) {
                message.isWasSeenByUser = true
                showNotice(message, null)
            }
        }
    }

    /**
     * The page gains focus with the window: this starts the initial-setup check and device auth.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        mainViewModel.onWebviewFocusChanged(hasFocus)
    }

    private fun showMainBrowser() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.main_fragment_host, MainBrowserFragment(), "mainBrowserFragment")
            .commit()
        // Once in, a device whose notifications were never asked about gets the prompt.
        mainViewModel.checkNotificationAccess()
    }

    private fun showPermissionRequestDialog() {
        permissionRequestViewModel.showNotificationPermissionModal()
        if (permissionRequestView == null) {
            permissionRequestView = ComposeView(this).apply { setContent { MainActivityContent(this@MainActivity)() } }
            addContentView(permissionRequestView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    private var permissionRequestView: ComposeView? = null

    /**
     * The PIN is stored through Credentials. Changing it asks for the current one first; after a
     * change the wizard, if shown, routes again (a PIN shorter than the policy's force_pin keeps
     * its passcode panel).
     */
    private fun showPinDialog(request: ConfigViewModel.PinDialogRequest) {
        if (request.disable) {
            AlertDialog.Builder(this)
                .setMessage(R.string.pin_disable_confirm)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    credentials.storePIN(null)
                    configViewModel.refreshPrefsView()
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
            return
        }
        val fields = layoutInflater.inflate(R.layout.dialog_pin, null)
        val currentPin = fields.findViewById<EditText>(R.id.pin_current)
        val newPin = fields.findViewById<EditText>(R.id.pin_new)
        currentPin.visibility = if (request.change) View.VISIBLE else View.GONE
        AlertDialog.Builder(this)
            .setTitle(R.string.fingerprint_enter_passcode)
            .setView(fields)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                if (request.change && currentPin.text.toString() != request.oldPin) {
                    showNotice(DisplayMessage(DisplayMessage.DisplayType.TOAST, null, getString(R.string.pin_wrong)), null)
                } else if (newPin.text.isNotEmpty()) {
                    credentials.storePIN(newPin.text.toString())
                    configViewModel.refreshPrefsView()
                    if (isPopupShown()) {
                        startupViewModel.routeToInitialState()
                    }
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /** The scanner's text goes to registration (ConfigViewModel, then SsoAuthManager.processAuthSeed). */
    override fun onActivityResultData(data: Intent) {
        configViewModel.processAuthSeed(data.getStringExtra(Intents.Scan.RESULT))
    }

    /** Settings, About and the EULA open over the main content; back closes them. */
    private fun showPage(fragment: Fragment, tag: String) {
        supportFragmentManager.beginTransaction()
            .add(R.id.main_fragment_host, fragment, tag)
            .addToBackStack(tag)
            .commit()
    }

    override fun onUriSelected(dataUri: Uri) {
        mainWebViewModel.openUri(dataUri)
    }

    override fun onSelectionCancelled() {
        mainWebViewModel.cancelFileChooser()
    }
}
