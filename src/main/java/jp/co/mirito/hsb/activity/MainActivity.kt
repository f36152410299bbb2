package jp.co.mirito.hsb.activity

import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.activity.viewModels
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import jp.co.mirito.hsb.R
import jp.co.mirito.hsb.fragment.MainBrowserFragment
import jp.co.mirito.hsb.fragment.MainFragment
import jp.co.mirito.hsb.viewmodel.MainViewModel
import jp.co.mirito.hsb.viewmodel.MainWebViewModel
import unnamed.BrowsingPolicy
import unnamed.ComposeModalViewModel
import unnamed.DisplayMessage
import unnamed.NavigationEvent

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
            permissionRequestView = ComposeView(this).apply { setContent(MainActivityContent(this@MainActivity)) }
            addContentView(permissionRequestView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    private var permissionRequestView: ComposeView? = null

    override fun onUriSelected(dataUri: Uri) {
        mainWebViewModel.openUri(dataUri)
    }

    override fun onSelectionCancelled() {
        mainWebViewModel.cancelFileChooser()
    }
}
