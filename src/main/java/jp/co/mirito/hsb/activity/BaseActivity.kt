/*
 * Base activity that guards its subclasses' screens behind a PIN or fingerprint lock and gives
 * them shared helpers for analytics, notices, file picking and barcode scanning. The lifecycle
 * drives the lock: onPause records whether a lock may be needed and cancels the inactivity
 * timeout, onResume either shows the PIN fragment or restarts the timeout, and every user
 * interaction restarts it again. PinViewModel events then unlock and remove the PIN fragment,
 * re-show it on timeout, or start and cancel a BiometricPrompt. Two result launchers hand picked
 * files and scan results to open hooks that subclasses override.
 */
package jp.co.mirito.hsb.activity

import timber.log.Timber
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.google.zxing.integration.android.IntentIntegrator
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import jp.co.mirito.hsb.R
import jp.co.mirito.hsb.model.interfaces.Credentials
import jp.co.mirito.hsb.viewmodel.ConfigViewModel
import jp.co.mirito.hsb.viewmodel.MainViewModel
import jp.co.mirito.hsb.viewmodel.PinViewModel
import unnamed.AboutFragment
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import unnamed.LocaleContextWrapper
import unnamed.DisplayMessage
import unnamed.HsbCoreData
import unnamed.NoticePresenter
import unnamed.PinFragment
import unnamed.PreferencesManager

@AndroidEntryPoint
open class BaseActivity : Hilt_BaseActivity() {
    @Inject
    internal lateinit var hsbCoreData: HsbCoreData

    @Inject
    internal lateinit var credentials: Credentials

    @Inject
    internal lateinit var firebaseAnalytics: AnalyticsTracker

    /**
     * Set by authenticateWithFingerprint and cleared when a reset event with false arrives or in
     * onDestroy, so at most one prompt is held at a time.
     */
    private var biometricPrompt: BiometricPrompt? = null
    /**
     * Set true by showPopupFragment and reset only when hidePopupFragment actually finds and
     * removes the tagged fragment.
     */
    private var popupShown = false
    private var authCallback: BiometricPrompt.AuthenticationCallback? = null
    /**
     * Starts true, so the first onResume asks for a PIN whenever hsbCoreData says a lock is due.
     * onPause, a successful unlock and a successful scan overwrite it.
     */
    private var pinRequired: Boolean = true

    private val pinViewModel: PinViewModel by viewModels()
    private val configViewModel: ConfigViewModel by viewModels()
    private val mainViewModel: MainViewModel by viewModels()

    /**
     * Built anew on each read. Tapping the negative button ends the prompt through
     * onAuthenticationError, which the callback routes to the PIN prompt.
     */
    private val promptInfo: BiometricPrompt.PromptInfo
        get() {
            return BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.fingerprint_description))
                .setNegativeButtonText(getString(R.string.fingerprint_enter_passcode))
                .build()
        }

    /**
     * Clears the shown flag and restores the action bar only for subclasses that keep one. It
     * removes the tagged PIN fragment if one exists, then calls the onPinDismissed hook last.
     */
    private fun dismissPinScreen() {
        hsbCoreData.setPinScreenShown(false)
        if (showsActionBar()) {
            supportActionBar?.show()
        }

        val pinFragment = supportFragmentManager.findFragmentByTag("pinFragment")
        if (pinFragment != null) {
            supportFragmentManager.beginTransaction().run {
                remove(pinFragment)
                commit()
            }
        }

        onPinDismissed()
    }

    /**
     * A failed unlock sets the stored last active time to 0 and closes the activity rather than
     * leaving it unlocked.
     */
    private fun handlePinResult(success: Boolean) {
        if (success) {
            pinRequired = false
            dismissPinScreen()
        } else {
            hsbCoreData.setLastActiveTime(0)
            finish()
        }
    }

    /**
     * LiveData hands its latest value to each new observer, for example after the activity is
     * recreated. The seen and handled flags make each event act only once.
     */
    private fun observeViewModels() {
        pinViewModel.unlockEvent.observe(this, { event ->
            if (event.seen == false) {
                event.seen = true
                handlePinResult(event.data)
            }
        })

        pinViewModel.timeoutEvent.observe(this, { event ->
            if (event.seen == false) {
                event.seen = true
                showPinScreen()
            }
        })

        // The view model outlives recreation, so a timer that is already running is kept; only
        // when none is active does a fresh one start.
        if (!pinViewModel.isTimerActive()) {
            lockScreen()
        }

        pinViewModel.analyticsEvent.observe(this, { event ->
            if (!event.handled) {
                event.handled = true
                logFirebaseAction(event)
            }
        })

        // True starts fingerprint authentication; false cancels any open prompt and drops it.
        pinViewModel.resetEvent.observe(this, { event ->
            if (event.seen != true) {
                event.seen = true
                if (event.data) {
                    authenticateWithFingerprint()
                } else {
                    biometricPrompt?.cancelAuthentication()
                    biometricPrompt = null
                }
            }
        })
    }

    /**
     * Each key and value pair of customParams becomes a string entry in the Bundle, and a later
     * pair with the same key overwrites an earlier one.
     */
    protected fun logFirebaseAction(firebaseAction: AnalyticsEvent) {
        val params = Bundle().also {
            for ((k, v) in firebaseAction.customParams) {
                it.putString(k, v)
            }
        }
        firebaseAnalytics.logEvent(firebaseAction.action, params)
    }

    /**
     * Subclasses without an action bar return false so that dismissing the PIN screen does not
     * show one.
     */
    protected open fun showsActionBar(): Boolean {
        return true
    }

    /**
     * A null anchor falls back to the window's root view; a null message shows nothing.
     */
    protected fun showNotice(message: DisplayMessage?, anchor: View?) {
        val view = anchor ?: window.decorView.rootView
        if (message != null) {
            NoticePresenter.showMessage(this, message, view)
        }
    }

    /**
     * Does nothing unless a user PIN exists. Dialogs and the popup are closed first so nothing
     * stays above the lock. A fresh PinFragment is either swapped in for an existing tagged one or
     * added, so the host holds only the new one.
     */
    private fun showPinScreen() {
        if (credentials.hasUserPin()) {
            closeDialogs()
            hidePopupFragment()

            hsbCoreData.setPinScreenShown(true)
            supportActionBar?.hide()

            val pinFragment = supportFragmentManager.findFragmentByTag("pinFragment")
            if (pinFragment != null) {
                supportFragmentManager.beginTransaction().run {
                    replace(R.id.top_fragment_host, PinFragment(), "pinFragment")
                    commit()
                }
            } else {
                supportFragmentManager.beginTransaction().run {
                    add(R.id.top_fragment_host, PinFragment(), "pinFragment")
                    commit()
                }
            }
        }
    }

    /**
     * Restarts the inactivity timeout; onUserInteraction calls this on every touch or key.
     */
    private fun lockScreen() {
        pinViewModel.startTimeout()
    }

    /**
     * Called from onPause so no timeout fires while the activity is in the background.
     */
    private fun savePinState() {
        pinViewModel.cancelTimeout()
    }

    protected fun isPopupShown(): Boolean {
        return popupShown
    }

    // Clears the views of this context held by InputMethodManager so the activity is not leaked.
    private fun fixInputMethodLeak(destContext: Context?) {
        // Only runs up to API 33. Each of three private fields is read by reflection and cleared
        // only when it holds a View whose context is this same object. The first View from another
        // context stops the loop, and a failure on one field is printed before the next is tried.
        if (destContext == null) {
            return
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
            try {
                val imm = destContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                val fieldNames = arrayOf("mCurRootView", "mServedView", "mNextServedView")
                for (fieldName in fieldNames) {
                    try {
                        val field = imm.javaClass.getDeclaredField(fieldName)
                        if (!field.isAccessible) {
                            field.isAccessible = true
                        }
                        val view = field[imm]
                        if (view == null || view !is View) {
                            continue
                        }

                        if (view.context === destContext) {
                            field[imm] = null
                        } else {
                            Timber.tag(TAG).w("fixInputMethodManagerLeak break, context is not suitable, get_context=" + view.context + " dest_context=" + destContext)
                            break
                        }
                    } catch (t: Throwable) {
                        t.printStackTrace()
                    }
                }
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Only fragments directly in supportFragmentManager are checked, so dialogs shown by child
     * fragment managers stay open.
     */
    private fun closeDialogs() {
        Timber.tag(TAG).d("[forceCloseDialogs] closing dialogs")
        val fragments = supportFragmentManager.fragments
        for (fragment in fragments) {
            if (fragment is DialogFragment) {
                fragment.dismiss()
            }
        }
    }

    /**
     * Does nothing when fingerprint unlock is off; otherwise a new prompt and callback replace the
     * old ones each time.
     */
    private fun authenticateWithFingerprint() {
        if (credentials.isFingerprintEnabled) {
            biometricPrompt = createBiometricPrompt(this)
            if (biometricPrompt != null) {
                biometricPrompt!!.authenticate(promptInfo)
            }
        }
    }

    /**
     * Both an error (including the negative button or a cancel) and a rejected finger mark the
     * view model busy and ask for the PIN prompt. A match calls confirmUnlock.
     */
    private fun createBiometricPrompt(activity: FragmentActivity): BiometricPrompt {
        // The main executor makes the callbacks run on the UI thread.
        val executor = ContextCompat.getMainExecutor(activity.applicationContext)

        authCallback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                pinViewModel.setBusy(true)
                pinViewModel.showPinPrompt()
            }

            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
                pinViewModel.setBusy(true)
                pinViewModel.showPinPrompt()
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                pinViewModel.confirmUnlock()
            }
        }
        return BiometricPrompt(this, executor, authCallback!!)
    }

    /**
     * PreferencesManager is set up from the raw base context before the locale-wrapped context is
     * attached.
     */
    override fun attachBaseContext(base: Context) {
        PreferencesManager.initializeInstance(base)
        super.attachBaseContext(LocaleContextWrapper.wrap(base))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LocaleContextWrapper.wrap(baseContext)
    }

    /**
     * Clears the notifications the app posted. The analytics tenant property gets the SSO domain,
     * or "NOT LOGGED IN" when readSSODomain returns null, before the view models are observed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?)!!.cancelAll()
        credentials.readSSODomain()?.also {
            firebaseAnalytics.setUserProperty("user_tenant", it)
        } ?: run {
            firebaseAnalytics.setUserProperty("user_tenant", "NOT LOGGED IN")
        }
        observeViewModels()
    }

    /**
     * The launchers are unregistered and set to null, so later pickFile or launchScanner calls do
     * nothing. The InputMethodManager cleanup runs only when finishing, not when the activity is
     * recreated.
     */
    override fun onDestroy() {
        super.onDestroy()
        fileLauncher?.unregister()
        fileLauncher = null
        biometricPrompt?.cancelAuthentication()
        biometricPrompt = null
        scanLauncher?.unregister()
        scanLauncher = null
        if (isFinishing) {
            fixInputMethodLeak(this)
        }
    }

    override fun onPause() {
        super.onPause()
        // The hook decides whether a return from the background can require the PIN; returning
        // false here means only an explicit lock request can.
        pinRequired = isLockOnPauseEnabled()
        savePinState()
    }

    /**
     * For example, pinRequired true from onPause with a lock due gives true and shows the PIN.
     * With no lock due and no request it gives false and restarts the timer. A lock request shows
     * the PIN in any case, then the request is cleared.
     */
    override fun onResume() {
        super.onResume()
        pinRequired = (pinRequired && hsbCoreData.isLockDue()) || hsbCoreData.isLockRequested()
        if (pinRequired) {
            showPinScreen()
            hsbCoreData.setLockRequested(false)
            configViewModel.refreshNotificationsState()
        } else {
            lockScreen()
        }

        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?)!!.cancelAll()
    }

    /**
     * The timeout restarts before the event is passed on, so any touch counts as activity.
     */
    override fun onUserInteraction() {
        lockScreen()
        super.onUserInteraction()
    }

    protected open fun isLockOnPauseEnabled() = true

    /**
     * Makes the same call as a successful fingerprint match.
     */
    protected fun clearPinSessionAndExit() {
        pinViewModel.confirmUnlock()
    }

    protected open fun onPinDismissed() {
    }

    protected fun openAppSettings() {
        // A "package" URI for this package opens this app's details page in system settings.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", packageName, null)
        }
        startActivity(intent)
    }

    protected fun openLicenses() {
        startActivity(Intent(this, OssLicensesMenuActivity::class.java))
    }

    /**
     * Skipped while a lock is requested. Orientation is locked while the about fragment is up, and
     * an existing tagged fragment is replaced instead of a second one being added.
     */
    protected fun showPopupFragment() {
        if (!hsbCoreData.isLockRequested()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
            supportActionBar?.hide()
            val popupFragment = supportFragmentManager.findFragmentByTag("startFragment")
            if (popupFragment != null) {
                supportFragmentManager.beginTransaction().run {
                    replace(R.id.popup_fragment_host, AboutFragment(), "startFragment")
                    commit()
                }
            } else {
                supportFragmentManager.beginTransaction().run {
                    add(R.id.popup_fragment_host, AboutFragment(), "startFragment")
                    commit()
                }
            }
            popupShown = true
        }
    }

    /**
     * Orientation is unlocked and the action bar shown even when no popup fragment was found.
     */
    protected fun hidePopupFragment() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        val popupFragment = supportFragmentManager.findFragmentByTag("startFragment")
        if (popupFragment != null) {
            supportFragmentManager.beginTransaction().run {
                remove(popupFragment)
                commit()
            }
            popupShown = false
        }
        supportActionBar?.show()
    }

    /**
     * Registered as a property initializer because registration must happen before the activity is
     * started. A non-OK result or a missing URI both go to onSelectionCancelled.
     */
    private var fileLauncher: ActivityResultLauncher<Intent>? = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        val dataUri = result.data?.data
        if (result.resultCode == RESULT_OK && dataUri != null) {
            onUriSelected(dataUri)
        } else {
            onSelectionCancelled()
        }
    }

    /**
     * Results arrive once the activity is started, before onResume, so setting pinRequired false
     * here stops the PIN from showing on return unless a lock was requested. Cancel triggers the
     * initial setup check; any other code sets last active time to 0 and finishes.
     */
    private var scanLauncher: ActivityResultLauncher<Intent>? = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode == RESULT_OK) {
            pinRequired = false
            result.data?.also { data -> onActivityResultData(data) }
        } else if (result.resultCode == RESULT_CANCELED) {
            mainViewModel.checkInitialSetup()
        } else {
            hsbCoreData.setLastActiveTime(0)
            finish()
        }
    }

    protected open fun onSelectionCancelled() {}

    protected open fun onUriSelected(dataUri: Uri) {}

    protected open fun onActivityResultData(data: Intent) {}

    protected open fun pickFile(mimeType: List<String>) {
        // One MIME type is the intent's type; several go in EXTRA_MIME_TYPES under "*/*". For
        // example, ["image/png", "image/jpeg"] lets the picker offer both.
        val intent = Intent().setType(mimeType.singleOrNull() ?: "*/*").setAction(Intent.ACTION_GET_CONTENT)
        if (mimeType.size > 1) intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeType.toTypedArray())
        fileLauncher?.launch(intent)
    }

    /**
     * Beeping is turned off. The scan intent goes through scanLauncher, so its result reaches that
     * launcher's callback.
     */
    protected open fun launchScanner() {
        val intentIntegrator = IntentIntegrator(this).apply {
            setBeepEnabled(false)
            setRequestCode(9999)
        }

        scanLauncher?.launch(intentIntegrator.createScanIntent())
    }

    companion object {
        /**
         * Tag for Timber log lines from this class.
         */
        private val TAG = BaseActivity::class.java.simpleName
    }
}
