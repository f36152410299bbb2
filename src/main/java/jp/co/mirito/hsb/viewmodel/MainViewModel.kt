/*
 * Runs the device-authentication and browsing-policy flow for the main screen and reports every
 * outcome through LiveData events that the UI observes. onWebviewFocusChanged is the usual entry
 * point: it checks the stored auth seed and the network, posts loginEvent, and then follows the
 * pendingPinCheck or tokenRequired flag set by the UI. One path rechecks the policy for SSO; the
 * other starts device authentication together with a policy check. Network calls go through the
 * DataSession inside viewModelScope, and their HTTP results become string lists that callbacks
 * turn into dialogs, snackbars, navigation or a start-page URL. evaluatePolicy loads the policy
 * JSON into BrowsingPolicy, so later forcePin reads depend on the last policy fetched.
 */
package jp.co.mirito.hsb.viewmodel

import timber.log.Timber
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.webkit.CookieManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import jp.co.mirito.hsb.R
import jp.co.mirito.hsb.model.interfaces.Credentials
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.AppInfo
import unnamed.BrowsingPolicy
import unnamed.CertificateEvent
import unnamed.ClientCertificateHelper
import unnamed.CookieStore
import unnamed.DataSession
import unnamed.DisplayMessage
import unnamed.HttpResult
import unnamed.MessageEvent
import unnamed.NavigationEvent
import unnamed.NotificationHelper
import unnamed.PolicyMessages
import unnamed.PolicyViolation
import unnamed.PreferencesManager
import unnamed.ProgressState
import unnamed.ProxyEvent
import unnamed.RetryEvent
import unnamed.SessionManager
import unnamed.SignalEvent
import unnamed.StringResources
import unnamed.UrlEvent
import java.io.IOException

// Drives device authentication and browsing-policy checks on background
// coroutines; emits UI work as LiveData events rather than holding view
// references.
class MainViewModel(
    application: Application,
    private val credentials: Credentials,
    private val sentryHelper: SessionManager,
    private val browsingPolicy: BrowsingPolicy,
    private val fcmsssoRepository: DataSession,
) : AndroidViewModel(application) {
    companion object {
        const val TAG = "MainVM"
    }

    /**
     * Set on the first call to showNotificationDialogIfNeeded, so the notification prompt is
     * considered at most once per ViewModel instance.
     */
    private var notificationChecked = false
    private var authUrl: String? = null
    /**
     * Holds the device id passed to navigateTokenLogin; handleAuthError puts it first in the
     * success list it posts.
     */
    private var qrCodeToken: String? = null
    private var returnedEntity: String? = null
    private var pendingToken: String? = null
    /**
     * Set by the UI through setTokenRequired and consumed by beginDeviceAuth or
     * clearCookiesAndCheck, which reset it to false before doing any work.
     */
    private var tokenRequired = false
    private var webviewFocused = false
    /**
     * When true, onWebviewFocusChanged takes the PIN/SSO policy path instead of device
     * authentication.
     */
    private var pendingPinCheck = false

    /**
     * Every event is written with postValue, so coroutines and callers on any thread can emit, and
     * observers receive the value on the main thread.
     */
    private val _messageEvent = MutableLiveData<MessageEvent>()
    private val _progressEvent = MutableLiveData<ProgressState>()
    private val _dialogEvent = MutableLiveData<DisplayMessage>()
    private val _navigationEvent = MutableLiveData<NavigationEvent>()
    private val _proxyEvent = MutableLiveData<ProxyEvent>()
    private val _certForHostsEvent = MutableLiveData<CertificateEvent>()
    private val _retryEvent = MutableLiveData<RetryEvent>()
    private val _webviewUrlEvent = MutableLiveData<UrlEvent>()
    private val _callbackEvent = MutableLiveData<PolicyMessages>()
    private val _loginEvent = MutableLiveData<SignalEvent>()
    private val _preLoginEvent = MutableLiveData<SignalEvent>()

    val messageEvent: LiveData<MessageEvent> get() = _messageEvent
    val progressEvent: LiveData<ProgressState> get() = _progressEvent
    val dialogEvent: LiveData<DisplayMessage> get() = _dialogEvent
    val navigationEvent: LiveData<NavigationEvent> get() = _navigationEvent
    val proxyEvent: LiveData<ProxyEvent> get() = _proxyEvent
    val certForHostsEvent: LiveData<CertificateEvent> get() = _certForHostsEvent
    val retryEvent: LiveData<RetryEvent> get() = _retryEvent
    val performHtmlCallbackEvent: LiveData<PolicyMessages> get() = _callbackEvent
    val loginEvent: LiveData<SignalEvent> get() = _loginEvent
    /**
     * Backed by _preLoginEvent, which only showLoadingIndicator writes.
     */
    val startProxyLoginEvent: LiveData<SignalEvent> get() = _preLoginEvent
    val webviewUrlEvent: LiveData<UrlEvent> get() = _webviewUrlEvent

    fun postMessage(message: String) {
        _messageEvent.postValue(MessageEvent(message))
    }

    fun showLoadingIndicator() {
        _preLoginEvent.postValue(SignalEvent(true))
    }

    /**
     * Order matters: the seed and network checks run first and feed both loginEvent and the gate
     * below, and checkInitialSetup runs before any auth work starts. With no seed, networkIssue
     * becomes true and nothing after checkInitialSetup runs, even when the network is up.
     */
    fun onWebviewFocusChanged(focused: Boolean) {
        webviewFocused = focused
        val context: Context = getApplication()
        var networkIssue = false
        val seed = credentials.readAuthSeed()
        if (seed == null) {
            showSnackbar("", StringResources.get(this, R.string.msg_no_device_authentication))
            networkIssue = true
        }
        // A network counts as connected when its capabilities list Wi-Fi, cellular or Ethernet
        // transport; the loop stops at the first match, and an empty network list leaves
        // isConnected false.
        val conn = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        var isConnected = false
        for (network in conn.allNetworks) {
            val nwInfo = conn.getNetworkCapabilities(network)
            if (nwInfo != null) {
                if (nwInfo.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    nwInfo.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    nwInfo.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                ) {
                    isConnected = true
                }
            }
            if (isConnected) break
        }
        Timber.tag(TAG).i("[handleWebviewFocusChanged] D")
        if (!isConnected) {
            showSnackbar("", StringResources.get(this, R.string.msg_no_internet_connection))
            networkIssue = true
        }
        // Posts true when the seed is missing or no network qualified; the UI receives the problem
        // through this event and through the snackbar(s) above.
        _loginEvent.postValue(SignalEvent(networkIssue))
        _progressEvent.postValue(ProgressState(false, message = ""))
        checkInitialSetup()
        if (!networkIssue && webviewFocused) {
            val hasPin = credentials.hasUserPin()
            Timber.tag(TAG).i("[handleWebviewFocusChanged] E")
            // If forcePin is 0, neither branch below applies and the pending PIN check does
            // nothing.
            if (pendingPinCheck) {
                // A PIN policy (forcePin not explicitly 0) requires a PIN before continuing.
                if (hasPin && browsingPolicy.getEntryList()?.forcePin != 0) {
                    // The SSO path: flushes cookies, fetches the policy and ends in policyCheck
                    // and loadMainBrowser.
                    clearCookiesAndCheck()
                } else if (browsingPolicy.getEntryList()?.forcePin != 0 && !hasPin) {
                    showSnackbar("", StringResources.get(this, R.string.msg_enable_pin_lock_to_proceed))
                }
            } else if (tokenRequired) {
                beginDeviceAuth()
            } else if (!webviewFocused) {
                setTokenRequired(true)
            }
            Timber.tag(TAG).i("[handleWebviewFocusChanged] F")
        }
    }

    fun setRetryCount(retryCount: Int) {
        _retryEvent.postValue(RetryEvent(retryCount))
    }

    fun onCertificateRequested(alias: String?) = fetchClientCertificate(alias)

    fun resetToStartPage() {
        // Posts an empty message list first, then the start-page URL, so observers of both events
        // see the reset.
        _callbackEvent.postValue(PolicyMessages(ArrayList<String>()))
        _webviewUrlEvent.postValue(UrlEvent(StringResources.get(this, R.string.startpage_url)))
    }

    @Synchronized
    fun refreshDeviceAuth() {
        // Runs in viewModelScope, so an unfinished refresh is cancelled when the ViewModel is
        // cleared.
        viewModelScope.launch {
            sentryHelper.refresh()
        }
    }

    fun beginDeviceAuth() {
        // The flag is cleared before the device-id check, so an empty id still consumes the
        // request and starts nothing.
        tokenRequired = false
        val deviceId = AppInfo.getDeviceId(getApplication(), credentials)
        if (deviceId.isEmpty()) {
            return
        }
        // Starts two independent coroutines: the token login and the browsing-policy fetch. Their
        // results arrive on separate events in no fixed order.
        navigateTokenLogin(deviceId)
        beginPolicyCheckCoroutine()
    }

    private fun navigateTokenLogin(token: String) {
        qrCodeToken = token
        // Two progress states are posted: "Initiating..." at once, then "Please wait..." from
        // inside the coroutine; handleAuthError hides the indicator when the result arrives.
        pendingToken = null
        _progressEvent.postValue(ProgressState(true, message = "Initiating..."))
        viewModelScope.launch {
            _progressEvent.postValue(ProgressState(true, message = "Please wait..."))
            val token = qrCodeToken
            val tokenResult = fcmsssoRepository.fetchAuthResult(token)
            handleAuthError(tokenResult)
        }
    }

    fun beginPolicyCheckCoroutine() {
        fetchBrowsingPolicy(::postQRCodePolicyCheckResult)
    }

    private fun handleSsoCallback(messageList: ArrayList<String>) {
        // The success shape from parseSsoResponse is ["", body]. A single-entry list is an error
        // message: it is shown, and the start page stays.
        if (messageList.size == 2) {
            // Index 1 holds the body, because parseSsoResponse puts an empty string at index 0 on
            // success.
            val policyJson = messageList[1]
            val newStatus = policyCheck(policyJson)
            loadMainBrowser(newStatus)
        } else {
            val invalidResponse = "Unexpected error occurred during asynchronous callback"
            Timber.tag(TAG).i(invalidResponse)
            messageList.firstOrNull()?.let { showDialog("", it) }
        }
    }

    /**
     * CookieManager.flush writes the current cookies to persistent storage before the policy
     * request is made; a null cookie manager is skipped.
     */
    fun clearCookiesAndCheck() {
        tokenRequired = false
        val cookieManager: CookieManager? = CookieStore.getCookieManager()
        cookieManager?.flush()
        fetchBrowsingPolicy(::postSSOPolicyCheckResult)
    }

    /**
     * Hides the progress indicator before classifying the result, so it is dismissed on both the
     * success and the error branch.
     */
    private fun postSSOPolicyCheckResult(list: ArrayList<String>) {
        _progressEvent.postValue(ProgressState(false, message = ""))
        handleSsoCallback(list)
    }

    private fun loadMainBrowser(status: String) {
        Timber.tag(TAG).d(
            "loadMainBrowser is called. Status = " + status,
        )
        // tokenEvent is posted for every status, including FAIL, before the status is routed.
        _tokenEvent.postValue(SignalEvent(true))
        // For WARNING, policyCheck has already posted a snackbar; navigation follows 4 seconds
        // later. FAIL, or any other string, reloads the start page instead.
        if (status == "WARNING") {
            viewModelScope.launch {
                delay(4000)
                _navigationEvent.postValue(NavigationEvent(NavigationEvent.Target.MAIN_BROWSER))
            }
        } else if (status == "SUCCESS") {
            _navigationEvent.postValue(NavigationEvent(NavigationEvent.Target.MAIN_BROWSER))
        } else {
            postWebviewUrl(StringResources.get(this, R.string.startpage_url))
        }
    }

    private fun postWebviewUrl(url: String) {
        Timber.tag(TAG).d("[setWebviewUrl] new url: " + url)
        _webviewUrlEvent.postValue(UrlEvent(url))
    }

    private fun showDialog(
        title: String,
        message: String,
    ) {
        _dialogEvent.postValue(DisplayMessage(DisplayMessage.DisplayType.DIALOG, title, message))
    }

    private fun showSnackbar(
        title: String,
        message: String,
    ) {
        _dialogEvent.postValue(DisplayMessage(DisplayMessage.DisplayType.SNACK, title, message))
    }

    // Classifies the device-authentication response. Auth failures
    // (404 / 409 / 410 / other 4xx) map to a user-facing message; 5xx shows
    // the status code. On success the token and the response body are
    // posted on callbackEvent.
    private fun handleAuthError(tokenResult: HttpResult?) {
        val list = ArrayList<String>()
        var message =
            try {
                // A null result, or a null body with a code below 400, counts as a system error. A
                // null body with a code of 400 or more falls through to the status mapping below.
                if (tokenResult == null || tokenResult.text == null && tokenResult.code < 400) {
                    StringResources.get(this, R.string.msg_system_error)
                } else {
                    val statusCode = tokenResult.code
                    Timber.tag(TAG).d(String.format("HTTP status code = %d", statusCode))
                    if (statusCode == 409) {
                        StringResources.get(this, R.string.msg_your_device_authentication_is_not_allowed_yet)
                    } else if (statusCode == 410) {
                        StringResources.get(this, R.string.msg_your_device_authentication_has_expired)
                    } else if (statusCode == 404) {
                        StringResources.get(this, R.string.msg_your_device_authentication_was_denied)
                    } else if (statusCode in 400..499) {
                        StringResources.get(this, R.string.msg_device_authentication_auth_error)
                    } else if (statusCode >= 500) {
                        val suffix = String.format(" (%d)", statusCode)
                        "Sorry, system error occurred.$suffix"
                    } else {
                        ""
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
                ""
            }
        // Reached through the IOException branch, which leaves message empty; with no body, this
        // becomes the generic system error instead of a success.
        if (tokenResult?.text == null && message == "") {
            message = StringResources.get(this, R.string.msg_system_error)
        }
        if (message == "") {
            // Success list shape: [device id, response body], each added only when non-null. An
            // error list holds the single message.
            qrCodeToken?.let { list.add(it) }
            tokenResult?.text?.let { list.add(it) }
        } else {
            list.add(message)
        }
        _progressEvent.postValue(ProgressState(false, message = ""))
        _callbackEvent.postValue(PolicyMessages(list))
    }

    // Maps any policy violations from the JSON body to user messages and
    // either routes the passcode case to the start view or surfaces a
    // multi-line dialog for other violations.
    private fun postQRCodePolicyCheckResult(messageList: ArrayList<String>) {
        // A one-entry list is an error message from parseSsoResponse; on this path it is only
        // logged, and the user sees nothing.
        if (messageList.size == 2) {
            val policyJson = messageList[1]
            val violations = evaluatePolicy(policyJson)
            val violationString = StringBuilder()
            for (v in violations) {
                violationString.append(v.message).append('\n')
            }
            // Passcode violations take precedence and send the user to the start view without a
            // dialog. Any other violations, warnings included, are joined one per line into a
            // single dialog.
            if (hasPasscodeViolation(violations)) {
                _navigationEvent.postValue(NavigationEvent(NavigationEvent.Target.START_VIEW))
            } else if (violations.isNotEmpty()) {
                val title = StringResources.get(this, R.string.policy_violation_title)
                val message = violationString.toString()
                showDialog(title, message)
            }
        } else {
            Timber.tag(TAG).i("Unexpected error occurred during asynchronous callback")
        }
    }

    /**
     * True if any violation is a missing passcode or a passcode that is too short; other types are
     * ignored.
     */
    private fun hasPasscodeViolation(violations: List<PolicyViolation>): Boolean {
        for (violation in violations) {
            if (violation.type == PolicyViolation.ViolationType.VIOLATION_MISSING_PASSCODE ||
                violation.type == PolicyViolation.ViolationType.VIOLATION_PASSCODE_TOO_SHORT
            ) {
                return true
            }
        }
        return false
    }

    // Fetches the browsing-policy JSON and hands the classified response
    // to [callback].
    private fun fetchBrowsingPolicy(callback: (ArrayList<String>) -> Unit) {
        val token = credentials.buildDevAuthToken()
        val domain = credentials.readSSODomain()
        // Built as base URL + "/hsb/" + SSO domain + "/browsing_policy/?auth_token=" + device auth
        // token; the token and domain are inserted unescaped.
        authUrl = String.format("%s/hsb/%s/browsing_policy/?auth_token=%s", AppInfo.getBaseUrl(), domain, token)
        // Cleared here and set again by parseSsoResponse from the new response.
        returnedEntity = null
        viewModelScope.launch {
            // The URL is copied into a local before the suspending fetch.
            val url = authUrl
            val response =
                try {
                    fcmsssoRepository.fetchPolicyResult(url)
                } catch (e: Exception) {
                    // Any fetch exception becomes an empty body with code 0. parseSsoResponse then
                    // treats it as a non-200 status and returns the system-error message.
                    HttpResult(text = "", code = 0)
                }
            callback(parseSsoResponse(response))
        }
    }

    // Classifies the browsing-policy response (200 = body holds the policy
    // JSON; 403/404/410 = user-facing auth error message; everything else =>
    // system error).
    private fun parseSsoResponse(response: HttpResult?): ArrayList<String> {
        val list = ArrayList<String>()
        // Saved before classification, so the success branch below can read the body.
        returnedEntity = response?.text
        val result =
            try {
                // Example: an empty body with code 0 is non-null, so it goes to the else branch
                // and becomes msg_system_error; a null body with code 500 does the same.
                if (response == null || response.text == null && response.code < 400) {
                    StringResources.get(this, R.string.msg_system_error)
                } else {
                    val statusCode = response.code
                    Timber.tag(TAG).d(String.format("HTTP status code = %d", statusCode))
                    if (statusCode != 200) {
                        Timber.tag(TAG).d("NG status code returned: " + statusCode)
                        if (statusCode == 404) {
                            StringResources.get(this, R.string.msg_your_device_is_not_recognized)
                        } else if (statusCode == 410) {
                            StringResources.get(this, R.string.msg_your_device_authentication_has_expired)
                        } else if (statusCode == 403) {
                            StringResources.get(this, R.string.msg_device_authentication_auth_error)
                        } else {
                            StringResources.get(this, R.string.msg_system_error)
                        }
                    } else {
                        Timber.tag(TAG).d("Status 200 received")
                        Timber.tag(TAG).d("Returned entity: " + returnedEntity)
                        ""
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
                ""
            }
        // Output shapes: ["", body] on 200 with a body, [system error] when the body is missing,
        // or [message] for any mapped failure.
        if (returnedEntity == null && result == "") {
            list.add(StringResources.get(this, R.string.msg_system_error))
        } else if (result == "") {
            list.add("")
            if (returnedEntity != null) {
                list.add(returnedEntity!!)
            }
        } else {
            list.add(result)
        }
        return list
    }

    /**
     * Declared after its first use in loadMainBrowser, which is fine because it is initialised
     * during construction, before any method can run.
     */
    private val _tokenEvent = MutableLiveData<SignalEvent>()
    val tokenEvent: LiveData<SignalEvent> get() = _tokenEvent

    // Walks the policy entry list (set by putPolicyDictData from the JSON
    // body): clears formdata/cookies if the policy disallows them, gates
    // username/password storage on the remember flags, and enforces PIN
    // presence + minimum length. Returns the resulting violations.
    private fun evaluatePolicy(text: String): List<PolicyViolation> {
        val result = ArrayList<PolicyViolation>()

        // Stores the parsed policy in BrowsingPolicy, so every getEntryList call below, and later
        // calls in other methods, see this policy. Malformed JSON can throw here, and policyCheck
        // catches any exception.
        browsingPolicy.putPolicyDictData(text)
        Timber.tag(TAG).i("[policyCheck] Policy: " + browsingPolicy)

        // With no entry list, form data and cookie settings are left as they are, and both
        // remember flags default to false.
        val entryList = browsingPolicy.getEntryList()
        if (entryList != null && !entryList.allowFormdata) {
            PreferencesManager.getInstance()?.remove("save_formdata")
        }

        val savedCredentials = credentials.readSSOUsernameAndPassword()
        var userName = savedCredentials["username"]
        var password = savedCredentials["password"]
        val rememberUsername = browsingPolicy.getEntryList()?.rememberUsername ?: false
        val rememberPassword = browsingPolicy.getEntryList()?.rememberPassword ?: false
        if (!rememberUsername) {
            Timber.tag(TAG).w("Remembering username is forbidden by policy.")
            userName = null
        }
        if (!rememberPassword) {
            Timber.tag(TAG).w("Remembering password is forbidden by policy.")
            password = null
        }
        // Always rewrites the stored SSO credentials, replacing each value the policy forbids with
        // null.
        credentials.storeSSOUsernameAndPassword(userName, password)

        val usernameRegistered = PreferencesManager.getInstance()?.getString("autofill_username") != null
        val passwordRegistered = PreferencesManager.getInstance()?.getString("autofill_password") != null

        // A warning is produced only when the matching autofill value is stored. Example:
        // rememberUsername false, rememberPassword true, autofill_username set gives the username
        // warning; both false with only autofill_password set gives the combined warning. The
        // notice and the autofill hint are joined with no separator.
        if (!rememberUsername || !rememberPassword) {
            var policyNotice: String? = null
            var violationType: PolicyViolation.ViolationType? = null
            if (!rememberUsername && rememberPassword && usernameRegistered) {
                policyNotice = StringResources.get(this, R.string.msg_username_will_not_be_remembered)
                violationType = PolicyViolation.ViolationType.VIOLATION_USERNAME_STORE_NOT_ALLOWED
            } else if (rememberUsername && !rememberPassword && passwordRegistered) {
                policyNotice = StringResources.get(this, R.string.msg_password_will_not_be_remembered)
                violationType = PolicyViolation.ViolationType.VIOLATION_PASSWORD_STORE_NOT_ALLOWED
            } else if (!rememberUsername && !rememberPassword && (usernameRegistered || passwordRegistered)) {
                policyNotice =
                    StringResources.get(
                        this,
                        R.string.msg_username_and_password_will_not_be_remembered,
                    )
                violationType = PolicyViolation.ViolationType.VIOLATION_USER_AND_PASS_NOT_ALLOWED
            }
            if (policyNotice != null) {
                val autofillHint =
                    StringResources.get(
                        this,
                        R.string.msg_to_avoid_this_warning_turn_off_auto_fill,
                    )
                if (violationType != null) {
                    result.add(
                        PolicyViolation(
                            violationType,
                            PolicyViolation.Severity.WARNING,
                            String.format("%s%s", policyNotice, autofillHint),
                        ),
                    )
                }
            }
        }

        val entries = browsingPolicy.getEntryList()
        if (entries != null && !entries.allowCookie) {
            PreferencesManager.getInstance()?.remove("save_cookie")
        }

        // A missing entry list also compares as not 0, so the missing-PIN check then applies; the
        // length threshold then falls back to 0. Example: forcePin 6 with pinLength 4 adds only
        // the too-short error, while with no PIN set it adds the missing-passcode error and
        // usually the too-short one as well.
        if (browsingPolicy.getEntryList()?.forcePin != 0) {
            if (!credentials.hasUserPin()) {
                val msg = StringResources.get(this, R.string.msg_enable_pin_lock_to_proceed)
                result.add(PolicyViolation(PolicyViolation.ViolationType.VIOLATION_MISSING_PASSCODE, PolicyViolation.Severity.ERROR, msg))
            }
            val pinLengthThreshold = browsingPolicy.getEntryList()?.forcePin ?: 0
            if (credentials.pinLength < pinLengthThreshold) {
                val msg = StringResources.format(this, R.string.msg_pin_lock_minimum_length, pinLengthThreshold)
                result.add(PolicyViolation(PolicyViolation.ViolationType.VIOLATION_PASSCODE_TOO_SHORT, PolicyViolation.Severity.ERROR, msg))
            }
        }

        return result
    }

    // Returns "FAIL", "WARNING" or "SUCCESS" and shows the first error or
    // warning found.
    private fun policyCheck(text: String): String {
        // Errors outrank warnings, and only the first of each kind is shown. Example: [username
        // WARNING, missing-passcode ERROR] shows the passcode message in a dialog and returns
        // "FAIL".
        try {
            val violations = evaluatePolicy(text)
            val errors = violations.filter { it.severity == PolicyViolation.Severity.ERROR }
            if (errors.isNotEmpty()) {
                showDialog("", errors[0].message)
                return "FAIL"
            }
            val warnings = violations.filter { it.severity == PolicyViolation.Severity.WARNING }
            if (warnings.isNotEmpty()) {
                showSnackbar("", warnings[0].message)
                return "WARNING"
            }
            return "SUCCESS"
        } catch (e: Exception) {
            Timber.tag(TAG).d("Exception in policyCheck")
            // Any exception from evaluatePolicy, such as bad JSON, is reported as a system error
            // and treated as FAIL.
            showSnackbar("", StringResources.get(this, R.string.msg_system_error) + " (bad JSON)")
            return "FAIL"
        }
    }

    private fun fetchClientCertificate(alias: String?) {
        // A null alias posts an event with no chain and no key, with the third argument set to
        // true; otherwise the chain and key are looked up inside a coroutine and posted together.
        if (alias == null) {
            _certForHostsEvent.postValue(CertificateEvent(null, null, true))
        } else {
            viewModelScope.launch {
                val context: Context = getApplication<Application>()
                val certs = ClientCertificateHelper.getCertificateChain(context, alias)
                val key = ClientCertificateHelper.getPrivateKey(context, alias)
                _certForHostsEvent.postValue(CertificateEvent(certs, key))
            }
        }
    }

    private fun showNotificationDialogIfNeeded() {
        if (!notificationChecked) {
            notificationChecked = true
            val showedExplanation =
                PreferencesManager.getInstance()?.getBoolean("PREF_VALUE_SHOWED_NOTIFICATION_EXPLANATION", false) ?: false
            val askedForAccess =
                PreferencesManager.getInstance()?.getBoolean("PREF_VALUE_ASKED_FOR_NOTIFICATION_ACCESS", false) ?: false
            val notificationsEnabled = NotificationHelper.isNotificationsEnabled(getApplication<Application>())
            // The prompt is shown only when all three conditions hold: access was never asked, the
            // explanation was never shown, and notifications are currently off.
            if (!askedForAccess && !showedExplanation && !notificationsEnabled) {
                _navigationEvent.postValue(NavigationEvent(NavigationEvent.Target.CUSTOM_DIALOG))
            }
        }
    }

    fun checkNotificationAccess() {
        showNotificationDialogIfNeeded()
    }

    fun onNotificationAccessAccepted() {
        // Accepting and declining store the same flag, so either answer stops the prompt on later
        // checks.
        PreferencesManager.getInstance()?.putBoolean("PREF_VALUE_ASKED_FOR_NOTIFICATION_ACCESS", true)
        onNotificationAccessAnswered()
    }

    fun onNotificationAccessDeclined() {
        PreferencesManager.getInstance()?.putBoolean("PREF_VALUE_ASKED_FOR_NOTIFICATION_ACCESS", true)
        onNotificationAccessAnswered()
    }

    private fun onNotificationAccessAnswered() {}

    // Sends the user to the start view while device authentication or the
    // required PIN is missing, unless the wizard was force-closed.
    fun checkInitialSetup() {
        // Example: with no seed, seedLength is 0, so the start view is posted. With forcePin 6 and
        // pinLength 4, it is posted as well. When no policy is loaded, forcePin is 0 and only the
        // seed counts.
        val seedLength = credentials.readAuthSeed()?.length ?: 0
        val forcePin = browsingPolicy.getEntryList()?.forcePin ?: 0
        val pinTooShort = credentials.pinLength < forcePin
        val forceCloseWizard = credentials.forceCloseWizard
        if ((seedLength < 1 || pinTooShort) && !forceCloseWizard) {
            _navigationEvent.postValue(NavigationEvent(NavigationEvent.Target.START_VIEW))
        }
    }

    fun setTokenRequired(required: Boolean) {
        tokenRequired = required
    }

    fun setPendingPinCheck(pending: Boolean) {
        pendingPinCheck = pending
    }

    fun postProxyHost(
        host: String,
        port: Int,
    ) {
        _proxyEvent.postValue(ProxyEvent(host, port))
    }
}
