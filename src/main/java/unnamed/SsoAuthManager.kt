/*
 * Implements the app's settings operations for cookies, form data and device registration, with
 * persistent state kept in the injected credentials, browsing policy and core-data objects.
 * Registration starts in processAuthSeed: for a version "03" container it posts the container's
 * token to the authseed_request endpoint through postForm. The response text goes to
 * requestAuthSeed, which parses it as a JWT, stores the seed and domain through saveAuthSeed, then
 * reports device details to auth_request through postWithTimeout. Each public operation returns a
 * Flow of UiEvent built on the IO dispatcher, so it runs only when collected and its events arrive
 * in emission order.
 */
package unnamed

import timber.log.Timber
import okhttp3.Request
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.webkit.WebStorage
import androidx.collection.ArrayMap
import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.protocol.Message
import jp.co.mirito.hsb.R
import jp.co.mirito.hsb.model.interfaces.Credentials
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject
import java.util.Date

/**
 * Holds no mutable fields of its own, so every effect of these methods persists through
 * credentials, browsingPolicy, hsbCoreData or the shared cookie and web storage.
 */
class SsoAuthManager(
    private val context: Context,
    private val credentials: Credentials,
    private val browsingPolicy: BrowsingPolicy,
    private val hsbCoreData: HsbCoreData,
) : ConfigRepository {

    /**
     * Answers with the strings "1" or "0", and a missing entry list counts as "0".
     */
    override fun getAllowCookie(): String {
        return if (browsingPolicy.getEntryList() != null && browsingPolicy.getEntryList()!!.allowCookie) "1" else "0"
    }

    override fun getAllowFormdata(): String {
        return if (browsingPolicy.getEntryList() != null && browsingPolicy.getEntryList()!!.allowFormdata) "1" else "0"
    }

    /**
     * Returns true and requests a new token only while the stored FCM token is empty and the retry
     * count is below three; at counts 0, 1 and 2 it requests, and at 3 or more it returns false.
     */
    override fun retryAuthSeedIfNeeded(): Boolean {
        if (hsbCoreData.getFcmToken() == "" && hsbCoreData.getFcmRetryCount() < 3) {
            hsbCoreData.requestFcmToken()
            return true
        }
        return false
    }

    /**
     * Both wipes finish before either event is emitted, so the preference reset and then the
     * tab-closing event reach the collector only after cookies and web storage are gone.
     */
    override suspend fun clearCookiesAndSessions(): Flow<UiEvent> = flow {
        clearCookies()
        clearWebStorage()
        emit(
            UiEvent(
                kind = UiEvent.Kind.UPDATE_PREFERENCE,
                message = "",
                preference = PreferenceEntry("prefClearCookie", enabled = false)
            )
        )
        emit(
            UiEvent(
                kind = UiEvent.Kind.CLOSE_TABS,
                message = "",
                preference = PreferenceEntry("prefClearCookie", enabled = false)
            )
        )

    }.flowOn(Dispatchers.IO)

    override suspend fun clearFormData(): Flow<UiEvent> = flow {
        // Passing null for both arguments takes the removal branch, which asks the server to drop
        // this device's authentication before the local data below is wiped; its toast says so.
        emit(saveAuthSeed(null, null))
        clearCookies()
        emit(
            UiEvent(
                kind = UiEvent.Kind.UPDATE_PREFERENCE,
                message = "",
                preference = PreferenceEntry("prefClearFormData", enabled = false)
            )
        )
        // This local wipe runs after the removal request above, so that request is built while the
        // stored credentials are still in place.
        credentials.removeAllFormData()
        credentials.resetPasswordAutofill()
        credentials.storeSSOUsernameAndPassword(null, null)
        browsingPolicy.clearEntries()
        // The final REFRESH event with refreshCookies set tells the collector to reload after all
        // local data is cleared.
        emit(UiEvent(kind = UiEvent.Kind.REFRESH, message = "", refreshCookies = true))

    }.flowOn(Dispatchers.IO)

    /**
     * An unparsable container yields one REGISTRATION_ERROR and stops; a missing "version", "jwt"
     * or "domain" key throws JSONException and lands in the catch below.
     */
    override suspend fun processAuthSeed(authSeedJsonString: String): Flow<UiEvent> = flow {
        val authSeed = credentials.parseAuthSeedContainer(authSeedJsonString)
        if (authSeed == null) {
            emit(UiEvent(kind = UiEvent.Kind.REGISTRATION_ERROR, message = context.getString(R.string.msg_invalid_device_authentication)))
            return@flow
        }
        try {
            val authSeedVersion = authSeed.getString("version")
            when (authSeedVersion) {
                "03" -> {
                    val request = buildAuthSeedRequest(authSeed)
                    // postForm yields the response body or null, and requestAuthSeed turns a null
                    // into a REGISTRATION_ERROR event.
                    emitAll(requestAuthSeed(postForm(request.url, request.body)))
                }

                else -> {
                    // Any version other than "03" is reported to Sentry, tagged with the version
                    // and HSB id; no UiEvent is emitted, so the collector sees an empty flow.
                    val extras: ArrayMap<String, String?> = ArrayMap()
                    extras["version"] = authSeedVersion
                    extras["hsbid"] = credentials.readHSBId()
                    val sentryEvent = SentryEvent(Date(System.currentTimeMillis()))
                    sentryEvent.setTags(extras)
                    sentryEvent.message = Message()
                    sentryEvent.message?.message = "Unknown authseed Version"
                    Sentry.captureEvent(sentryEvent)
                }
            }
        } catch (e: JSONException) {
            emit(
                UiEvent(
                    kind = UiEvent.Kind.REGISTRATION_ERROR,
                    error = e,
                    message = context.getString(R.string.msg_invalid_device_authentication)
                )
            )
        }

    }.flowOn(Dispatchers.IO)

    /**
     * Cookies are re-enabled before the wipe so the browser keeps accepting new ones, and flush
     * persists the removal; if cookieManager is null, every step is skipped.
     */
    private suspend fun clearCookies() = withContext(Dispatchers.IO) {
        CookieStore.companion.cookieManager?.setAcceptCookie(true)
        CookieStore.companion.cookieManager?.removeAllCookies(null)
        CookieStore.companion.cookieManager?.flush()
    }

    private suspend fun clearWebStorage() {
        WebStorage.getInstance().deleteAllData()
    }

    /**
     * Yields an empty string when the package lookup fails.
     */
    private fun getAppVersionName(): String {
        var version = ""
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_META_DATA)
            version = packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return version
    }

    /**
     * Returns the HTTP status code, or 0 when the call or reading the response throws; callers in
     * this class ignore the value.
     */
    suspend fun postWithTimeout(
        url: String,
        params: Map<String?, String?>,
        connTimeout: Long,
        readTimeout: Long
    ): Int = withContext(Dispatchers.IO) {

        val targetUrl = if (!url.startsWith("http")) "https://${url}" else url

        val client = HttpClientFactory.create(connTimeout, readTimeout)
        val result = try {
            client.newCall(
                Request.Builder()
                    .url(targetUrl)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .header("Connection", "Keep-Alive")
                    .post(BrowserUtils.buildQueryString(params).toRequestBody())
                    .build()
            ).execute()
        } catch (e: Exception) {
            e.printStackTrace()
            return@withContext 0
        }

        try {
            // use closes the response even though only the status code is read.
            result.use { it.code }
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    // Registers the device with the auth request URL built from the authseed container JWT
    private suspend fun requestAuthSeed(authSeed: String?): Flow<UiEvent> = flow {
        // The results list encodes the outcome: one element holds an error message, and two
        // elements mean success with the response body at index 1. A null body gives a
        // single-element list and ends in a REGISTRATION_ERROR.
        var errorMessage = ""
        val results = ArrayList<String>()
        if (authSeed == null) {
            Timber.tag("ConfigVM").e("Failure in Authseed request")
            errorMessage = context.getString(R.string.msg_invalid_device_authentication)
        }
        if (errorMessage == "") {
            results.add("")
            results.add(authSeed!!)
        } else {
            results.add(errorMessage)
        }

        if (results.size == 1) {
            emit(
                UiEvent(
                    kind = UiEvent.Kind.REGISTRATION_ERROR,
                    message = results[0],
                )
            )
            Timber.tag("ConfigVM").d("Async result error message: ${results[0]}")
            return@flow
        }

        val authSeedContainerJWT = results[1]
        val authSeedContainer = credentials.parseJWT(authSeedContainerJWT)
        if (authSeedContainer == null) {
            emit(
                UiEvent(
                    kind = UiEvent.Kind.REGISTRATION_ERROR,
                    message = context.getString(R.string.msg_invalid_device_authentication)
                )
            )
            return@flow
        }

        Timber.tag("ConfigVM").d("Authseed container received")
        try {
            // The JWT payload must carry the seed under "a" and the domain under "d"; a missing
            // key throws JSONException and ends the flow with an error.
            val payload = authSeedContainer.getJSONObject("payload")
            val seed = payload.getString("a")
            val domain = payload.getString("d")

            val targetUrl = String.format("%s/hsb/%s/auth_request", ServerUrls.getServerUrl(), domain)
            // The seed is stored and its toast emitted before auth_request is posted, so both
            // remain even if that post fails.
            emit(saveAuthSeed(seed, domain))

            val hsbId = credentials.readHSBId()
            val fcm = hsbCoreData.getFcmToken()
            val deviceInfo = buildDeviceInfo()
            val appVersion = getAppVersionName()

            // With no FCM token yet, a preference flag is set so the token can be sent on a later
            // attempt; the request below still goes out with an empty push_token.
            if (fcm == "") {
                val preferencesManager = PreferencesManager.getInstance()
                preferencesManager?.putString("isFCMUpdateNeededToSSSO", "true")
                Timber.tag("ConfigVM").d("Try sending FCM token on next time")
            }
            val params: MutableMap<String?, String?> = ArrayMap()
            // A missing HSB id is sent as the literal text "null".
            params["hsbid"] = hsbId ?: "null"
            params["authseed_token"] = authSeedContainerJWT
            params["device"] = deviceInfo
            params["app"] = appVersion
            params["push_token"] = fcm ?: ""
            params["notification_service"] = "fcm"
            params["version"] = "03"

            // The status code is discarded, so the REFRESH event below is emitted whatever the
            // server answers.
            postWithTimeout(targetUrl, params, 15000, 15000)
        } catch (e: JSONException) {
            emit(
                UiEvent(
                    kind = UiEvent.Kind.REGISTRATION_ERROR,
                    message = context.getString(R.string.msg_invalid_device_authentication)
                )
            )
            return@flow
        }
        emit(UiEvent(kind = UiEvent.Kind.REFRESH, message = "", refreshCookies = true))
    }.flowOn(Dispatchers.IO)

    /**
     * Builds the URL from the server base and the container's "domain" field: domain "abc" gives
     * "<server>/hsb/abc/authseed_request", with the "jwt" field sent as the form field "token". A
     * missing key throws JSONException out to processAuthSeed's catch.
     */
    private suspend fun buildAuthSeedRequest(authSeed: JSONObject): AuthSeedRequest =
        withContext(Dispatchers.IO) {
            val jwt = authSeed.getString("jwt")
            val domain = authSeed.getString("domain")

            return@withContext AuthSeedRequest(
                url = String.format(
                    "%s/hsb/%s/authseed_request",
                    ServerUrls.getServerUrl(),
                    domain
                ), body = ArrayMap<String?, String?>().apply { put("token", jwt) }
            )
        }

    /**
     * Joins model and OS release with a space, for example "Pixel 7 14".
     */
    private fun buildDeviceInfo(): String = String.format(
        "%s %s",
        Build.MODEL,
        Build.VERSION.RELEASE
    )

    /**
     * Returns the body only for status codes below 400, with lines joined without separators, so
     * line breaks are dropped. A status of 400 or above, a missing body or any exception yields
     * null.
     */
    private suspend fun postForm(url: String, params: ArrayMap<String?, String?>?): String? =
        withContext(Dispatchers.IO) {
            val targetUrl = if (!url.startsWith("http")) "https://$url" else url

            val connectTimeoutMs = 15_000L
            val readTimeoutMs = 15_000L

            val client = HttpClientFactory.create(connectTimeoutMs, readTimeoutMs)
            val result = try {
                client.newCall(
                    Request.Builder()
                        .url(targetUrl)
                        .header("Content-Type", "application/x-www-form-urlencoded")
                        .header("Connection", "Keep-Alive")
                        .post(BrowserUtils.buildQueryString(params).toRequestBody())
                        .build()
                ).execute()
            } catch (e: Exception) {
                e.printStackTrace()
                return@withContext null
            }

            try {
                result.use { res ->
                    if (res.code < 400) res.body?.byteStream()
                        ?.bufferedReader()?.readLines()
                        ?.joinToString("")
                    else null
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

    /**
     * Saves (or clears) the authSeed and domain. When clearing, also asks the
     * server to remove the device authentication for the stored domain.
     *
     * @return a [UiEvent] describing the result, intended to be emitted by the
     *         caller after this suspending call returns.
     */
    private suspend fun saveAuthSeed(authSeed: String?, domain: String?): UiEvent =
        withContext(Dispatchers.IO) {
            // The store branch picks its message by retry count: below three it reports plain
            // success, otherwise success without FCM.
            if (authSeed != null) {
                credentials.storeAuthSeed(authSeed)
                credentials.storeSSODomain(domain)
                hsbCoreData.onAuthSeedStored()
                val messageId = if (hsbCoreData.getFcmRetryCount() < 3) {
                    R.string.msg_success
                } else {
                    R.string.msg_success_without_fcm
                }
                return@withContext UiEvent(
                    kind = UiEvent.Kind.TOAST,
                    message = context.getString(messageId)
                )
            } else {
                // The removal branch reads the previously stored domain before clearing it. The
                // server answer is ignored, so the local seed and domain are cleared even when the
                // request fails.
                val domain = credentials.readSSODomain()
                val targetUrl = String.format(
                    "%s/hsb/%s/remove_auth",
                    ServerUrls.getServerUrl(),
                    domain // 前回指定したdomain
                )
                val authToken = credentials.buildDevAuthToken()
                val params: MutableMap<String?, String?> = ArrayMap()
                params["auth_token"] = authToken
                postWithTimeout(targetUrl, params, 15000, 15000)

                credentials.storeAuthSeed(null)
                credentials.storeSSODomain(null)
                return@withContext UiEvent(
                    kind = UiEvent.Kind.TOAST,
                    message = context.getString(R.string.msg_cleared_device_authentication)
                )
            }
        }
}
