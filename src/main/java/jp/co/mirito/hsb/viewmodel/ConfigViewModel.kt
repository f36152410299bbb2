/*
 * Holds the settings screen's state as private MutableLiveData values, each exposed read-only.
 * Clicks arrive through onPreferenceClicked: simple ones write Credentials or PreferencesManager
 * directly, and choice lists post a ChoiceRequest whose answer comes back through
 * onChoiceSelected. Repository work (registering an auth seed, clearing) returns a Flow of
 * UiEvents, which collectEvents maps onto the LiveData. Every update uses postValue, so it can
 * come from a coroutine or any thread, and the observers mark each request handled themselves.
 */
package jp.co.mirito.hsb.viewmodel

import android.app.Application
import android.widget.Toast
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import jp.co.mirito.hsb.R
import jp.co.mirito.hsb.model.interfaces.Credentials
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import timber.log.Timber
import unnamed.AppConstants
import unnamed.ConfigRepository
import unnamed.ConfigPrefsState
import unnamed.ConfigSubtext
import unnamed.PreferenceEntry
import unnamed.PreferencesManager
import unnamed.SignalEvent
import unnamed.UiEvent

/**
 * Drives the settings screen and the start wizard's registration: turns the UiEvents of
 * registration and clearing into the states those screens observe, and hands the requests that
 * need the activity (scanner, start view, About, app settings, PIN dialog) to it.
 */
class ConfigViewModel(
    application: Application,
    private val credentials: Credentials,
    private val configRepository: ConfigRepository,
) : AndroidViewModel(application) {

    /** A single-choice list for a preference: its key, the choices and the one now selected. */
    data class ChoiceRequest(val key: String, val choices: Array<String>, val selected: Int, var handled: Boolean = false)

    /** A request for the PIN dialog: set (change false) or change a PIN, or disable it. */
    data class PinDialogRequest(val change: Boolean, val oldPin: String?, val disable: Boolean = false, var handled: Boolean = false)

    private val _refreshState = MutableLiveData<ConfigPrefsState>()
    private val _customPrefs = MutableLiveData<List<PreferenceEntry>>()
    private val _notificationsEnabled = MutableLiveData<SignalEvent>()
    private val _registrationError = MutableLiveData<ConfigSubtext>()
    private val _errorDialog = MutableLiveData<ConfigSubtext>()
    private val _pinDialog = MutableLiveData<PinDialogRequest>()
    private val _pageRequest = MutableLiveData<ConfigSubtext>()
    private val _closeTabs = MutableLiveData<SignalEvent>()
    private val _choiceDialog = MutableLiveData<ChoiceRequest>()

    val refreshState: LiveData<ConfigPrefsState> get() = _refreshState
    val customPrefs: LiveData<List<PreferenceEntry>> get() = _customPrefs
    val notificationsEnabled: LiveData<SignalEvent> get() = _notificationsEnabled
    val registrationError: LiveData<ConfigSubtext> get() = _registrationError
    val errorDialog: LiveData<ConfigSubtext> get() = _errorDialog
    val pinDialog: LiveData<PinDialogRequest> get() = _pinDialog

    /** The key of a preference whose action the activity carries out (scanner, start view, ...). */
    val pageRequest: LiveData<ConfigSubtext> get() = _pageRequest
    val closeTabs: LiveData<SignalEvent> get() = _closeTabs
    val choiceDialog: LiveData<ChoiceRequest> get() = _choiceDialog

    fun refreshPrefsView() {
        // isRefreshRequired is false here and true only when collectEvents gets a REFRESH event;
        // handled starts false for the observer to set.
        _refreshState.postValue(ConfigPrefsState(handled = false, isRefreshRequired = false))
    }

    fun showPinDialog(change: Boolean, oldPin: String?) {
        // When change is true, MainActivity's dialog compares its current-PIN field against oldPin
        // before storing the new PIN.
        _pinDialog.postValue(PinDialogRequest(change, oldPin))
    }

    fun showDisablePinDialog() {
        _pinDialog.postValue(PinDialogRequest(change = false, oldPin = null, disable = true))
    }

    fun postErrorDialog(message: String) {
        _errorDialog.postValue(ConfigSubtext(message))
    }

    fun refreshNotificationsState() {
        _notificationsEnabled.postValue(SignalEvent(NotificationManagerCompat.from(getApplication()).areNotificationsEnabled()))
    }

    /** The scanned text of a registration code; anything else ends in a registration error. */
    fun processAuthSeed(contents: String?) {
        // Null and empty text both post the invalid-authentication message without reaching the
        // repository.
        if (contents.isNullOrEmpty()) {
            _registrationError.postValue(ConfigSubtext(getApplication<Application>().getString(R.string.msg_invalid_device_authentication)))
            return
        }
        // The flow is collected in viewModelScope, so collection stops when the view model is
        // cleared. A null refreshKey means a REFRESH event reloads the screen but asks the
        // activity for nothing.
        viewModelScope.launch { collectEvents(configRepository.processAuthSeed(contents), null) }
    }

    fun onPreferenceClicked(key: String) {
        Timber.tag(TAG).d("onPreferenceClicked $key")
        // Choice keys post a ChoiceRequest whose selected index comes from indexOf on the stored
        // value. A stored value missing from the list gives -1, which leaves no item checked. Any
        // key not matched here goes to pageRequest for the activity.
        when (key) {
            AppConstants.PREFKEY_CLEAR_DEVICE_AUTH ->
                // remove_auth, then the local wipe; on REFRESH the activity goes back to the wizard.
                viewModelScope.launch { collectEvents(configRepository.clearFormData(), key) }
            "prefClearCookie" ->
                viewModelScope.launch { collectEvents(configRepository.clearCookiesAndSessions(), null) }
            "prefClearFormData" -> {
                // Form data is wiped synchronously. Then only this one entry is posted, as a
                // one-item list with the value false, so the screen updates just that preference.
                credentials.removeAllFormData()
                _customPrefs.postValue(listOf(PreferenceEntry(key, false)))
            }
            "prefChangePIN" -> showPinDialog(true, credentials.readPIN())
            "prefChangeUserAgent" -> _choiceDialog.postValue(
                ChoiceRequest(key, AppConstants.platformNames, AppConstants.userAgents.indexOf(credentials.readUserAgent() ?: ""))
            )
            "prefLanguageSelection" -> _choiceDialog.postValue(
                ChoiceRequest(key, AppConstants.languageNames, AppConstants.languageCodes.indexOf(storedString(AppConstants.PREF_LANGUAGE_SELECTION)))
            )
            "prefNightMode" -> _choiceDialog.postValue(
                ChoiceRequest(key, AppConstants.visModeAll, AppConstants.visModeAll.indexOf(storedString(AppConstants.PREF_NIGHT_MODE_SELECTION)))
            )
            "prefNightModeWeb" -> _choiceDialog.postValue(
                ChoiceRequest(key, AppConstants.visModeAll, AppConstants.visModeAll.indexOf(storedString(AppConstants.PREF_ADVANCED_NIGHT_MODE_SELECTION)))
            )
            "prefNightModeAdvancedSimple" -> {
                // The switch has no change listener: a click flips the stored choice, and the
                // refresh shows or hides the web night-mode item.
                val advanced = storedString(AppConstants.PREF_ADVANCED_OR_SIMPLE_NIGHT_MODE).toBoolean()
                // The flag is stored as the string "true" or "false", and toBoolean reads anything
                // but "true" (ignoring case) as false, so a value never stored becomes "true" on
                // the first click. If there is no PreferencesManager instance, nothing is written,
                // but the refresh is still posted.
                PreferencesManager.getInstance()?.putString(AppConstants.PREF_ADVANCED_OR_SIMPLE_NIGHT_MODE, (!advanced).toString())
                refreshPrefsView()
            }
            else -> _pageRequest.postValue(ConfigSubtext(key))
        }
    }

    /** The choice made in a ChoiceRequest's list. */
    fun onChoiceSelected(key: String, index: Int) {
        // Without a PreferencesManager instance the three prefs-backed choices are not saved, but
        // the user-agent choice goes through Credentials and is still stored.
        val prefs = PreferencesManager.getInstance()
        // A key not listed here does nothing.
        when (key) {
            "prefChangeUserAgent" -> credentials.storeUserAgent(AppConstants.userAgents[index])
            "prefLanguageSelection" -> prefs?.putString(AppConstants.PREF_LANGUAGE_SELECTION, AppConstants.languageCodes[index])
            "prefNightMode" -> prefs?.putString(AppConstants.PREF_NIGHT_MODE_SELECTION, AppConstants.visModeAll[index])
            "prefNightModeWeb" -> prefs?.putString(AppConstants.PREF_ADVANCED_NIGHT_MODE_SELECTION, AppConstants.visModeAll[index])
        }
    }

    /**
     * A missing instance and a missing value both come back as an empty string, so callers never
     * get null.
     */
    private fun storedString(key: String): String = PreferencesManager.getInstance()?.getString(key) ?: ""

    private suspend fun collectEvents(events: Flow<UiEvent>, refreshKey: String?) {
        // Suspends until the flow completes and handles the events one at a time, in the order
        // they are emitted.
        events.collect { event ->
            Timber.tag(TAG).d("UiEvent ${event.kind}")
            when (event.kind) {
                UiEvent.Kind.TOAST -> Toast.makeText(getApplication(), event.message, Toast.LENGTH_SHORT).show()
                UiEvent.Kind.REGISTRATION_ERROR -> _registrationError.postValue(ConfigSubtext(event.message))
                // An UPDATE_PREFERENCE event with no preference is ignored.
                UiEvent.Kind.UPDATE_PREFERENCE -> event.preference?.let { _customPrefs.postValue(listOf(it)) }
                UiEvent.Kind.CLOSE_TABS -> _closeTabs.postValue(SignalEvent(true))
                UiEvent.Kind.REFRESH -> {
                    _refreshState.postValue(ConfigPrefsState(handled = false, isRefreshRequired = true))
                    // Only a caller that passed a refreshKey also asks the activity to act. For
                    // example, clearing device auth posts its own key here right after the refresh
                    // state.
                    refreshKey?.let { _pageRequest.postValue(ConfigSubtext(it)) }
                }
            }
        }
    }

    companion object {
        private const val TAG = "ConfigVM"
    }
}
