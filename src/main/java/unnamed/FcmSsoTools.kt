package unnamed

import timber.log.Timber
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import android.content.Context
import android.content.Intent
import android.app.NotificationManager
import android.util.ArrayMap
import jp.co.mirito.hsb.R
import jp.co.mirito.hsb.activity.MainActivity
import jp.co.mirito.hsb.model.interfaces.Credentials
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.BufferedReader
import java.io.InputStreamReader

class FcmSsoTools(
    private val credentials: Credentials,
    private val hsbCoreData: HsbCoreData
) : DataSession {
    companion object {
        const val TAG = "FCMSSSOTools"
    }

    override suspend fun registerToken(registrationId: String?) = withContext(Dispatchers.IO) {
        val prefs = PreferencesManager.getInstance()
        // A null prefs instance leaves need null, which is not "false", so the token is still
        // sent.
        val need = prefs?.getString("isFCMUpdateNeededToSSSO")

        Timber.tag(TAG).i("Register token called with reg id: $registrationId")

        // The id is stored before the flag check, so it is saved even when no request follows; a
        // null id is stored as is.
        hsbCoreData.setFcmRegistrationId(registrationId)

        // The token has already been delivered; nothing to send
        if (need == "false") return@withContext

        Timber.tag(TAG).i("Sending updated token to ShoboSSO")

        // A null HSB id goes into the form as the literal text "null". A thrown exception ends the
        // call without sending, and the flag stays as it was.
        val hsbId = try {
            credentials.readHSBId() ?: "null"
        } catch (e: Exception) {
            Timber.tag(TAG).e("Error in sending asynchronous FCM-related operation")
            return@withContext
        }

        val serverUrl = ServerUrls.getServerUrl()
        val registerUrl = String.format("%s/hsb/android/id", serverUrl)

        val params = ArrayMap<String, String?>().apply {
            put("hsbid", hsbId)
            put("id", registrationId)
        }

        // A failed post returns 0, which is outside 200..299, so the flag is left unchanged and
        // the next call sends again.
        val status = postForm(registerUrl, params)
        handlePostStatus(status)
    }

    override fun onNewToken(registrationId: String, context: Context) {
        // The catch covers both calls. The notification follows any normal return of
        // registerToken, including early returns and non-2xx replies.
        GlobalScopes.appScope.launch {
            try {
                registerToken(registrationId)
                notifyTokenReady(context)
            } catch (e: Exception) {
                Timber.tag(TAG).i("[onNewToken] failed to update token: ${e.localizedMessage}")
            }
        }
    }

    private suspend fun postForm(url: String, params: Map<String, String?>): Int = withContext(Dispatchers.IO) {
        val client = HttpClientFactory.createClient(15000, 15000)
        val fullUrl = if (!url.startsWith("http")) "https://$url" else url

        try {
            // The body is the text buildQueryString makes from params; the header, not the body's
            // media type, marks it as form data.
            val formBody = BrowserUtils.buildQueryString(params)

            val request = Request.Builder()
                .url(fullUrl)
                .header("Content-Type", "application/x-www-form-urlencoded")
                .header("Connection", "Keep-Alive")
                .post(formBody.toRequestBody())
                .build()

            // use closes the response; only the status code is kept, and the body is never read.
            client.newCall(request).execute().use { resp ->
                resp.code
            }
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    private fun handlePostStatus(res: Int) {
        Timber.tag(TAG).i("Asynchronous HTTP POST status code: $res")
        // Only 2xx counts, so 204 marks the token as sent while 302, 500 or 0 leave it pending.
        if (res in 200..299) {
            val prefs = PreferencesManager.getInstance()
            prefs?.putString("isFCMUpdateNeededToSSSO", "false")
            Timber.tag(TAG).i("Registration ID was sent successfully")
        }
    }

    /**
     * Asks the server whether this device (deviceId, the HSB id the auth token starts with) is
     * authenticated: GET {server}/hsb/{domain}/device_auth/?auth_token={token}. 200 means yes;
     * 409, 410 and 404 mean not allowed yet, expired and denied.
     */
    override suspend fun fetchAuthResult(deviceId: String?): HttpResult {
        Timber.tag(TAG).d("Device auth for $deviceId")
        // deviceId is only logged; the URL is built from the domain and token that credentials
        // supply.
        val url = String.format("%s/hsb/%s/device_auth/?auth_token=%s", ServerUrls.getServerUrl(), credentials.readSSODomain(), credentials.buildDevAuthToken())
        return fetchPolicyResult(url)
    }

    override suspend fun fetchPolicyResult(url: String?): HttpResult = withContext(Dispatchers.IO) {
        val safeUrl = url ?: ""
        val client = HttpClientFactory.createClient(15000, 15000)
        val fullUrl = if (!safeUrl.startsWith("http")) "https://$safeUrl" else safeUrl

        val request = Request.Builder()
            .url(fullUrl)
            .build()

        try {
            // Bodies are read only for codes below 400. readLine drops line breaks, so a body
            // "a\nb" yields text "ab". Codes of 400 or more give empty text with the code.
            client.newCall(request).execute().use { response ->
                if (response.code < 400) {
                    val reader = BufferedReader(InputStreamReader(response.body!!.byteStream()))
                    val output = StringBuilder()
                    var line: String?
                    while (reader.readLine().also { line = it } != null) {
                        output.append(line)
                    }
                    reader.close()

                    HttpResult(text = output.toString(), code = response.code)
                } else {
                    HttpResult(text = "", code = response.code)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            HttpResult(text = "", code = 0)
        }
    }

    override suspend fun fetchHeaders(url: String?, timeoutMs: Long): HttpResult = withContext(Dispatchers.IO) {
        val safeUrl = url ?: ""
        val fullUrl = if (!safeUrl.startsWith("http")) "https://$safeUrl" else safeUrl

        // timeoutMs is passed as the third client setting, next to the two fixed 15000 values.
        val client = HttpClientFactory.createClient(15000, 15000, timeoutMs)

        val request = Request.Builder()
            .url(fullUrl)
            .post(ByteArray(0).toRequestBody())
            .header("Content-Type", "application/x-www-form-urlencoded")
            .header("Connection", "Keep-Alive")
            .build()

        try {
            val call = client.newCall(request)
            call.execute().use { response ->
                if (response.isSuccessful) {
                    // A missing body or content type still yields the text "null", because
                    // toString is called on a nullable value.
                    val contentType = response.body?.contentType().toString()
                    val content = response.body?.string() ?: "null"
                    HttpResult(contentType, content, response.code)
                } else {
                    // For other codes both fields come from the empty request body sent, not from
                    // the reply. Its content type is null, so the first field is "null".
                    val contentType = call.request().body?.contentType()?.toString() ?: "null"
                    val content = call.request().body?.toString() ?: "null"
                    HttpResult(contentType, content, response.code)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            HttpResult("", "", 0)
        }
    }

    override suspend fun fetchHead(url: String?, timeoutMs: Long): HttpResult = withContext(Dispatchers.IO) {
        val safeUrl = url ?: ""
        val client = HttpClientFactory.createClient(15000, 15000, timeoutMs)
        val fullUrl = if (!safeUrl.startsWith("http")) "https://$safeUrl" else safeUrl

        val request = Request.Builder()
            .url(fullUrl)
            .get()
            .header("Content-Type", "application/x-www-form-urlencoded")
            .header("Connection", "Keep-Alive")
            .build()

        try {
            client.newCall(request).execute().use { response ->
                if (response.code < 400) {
                    val content = response.body!!.byteStream().let { inputStream ->
                        val reader = BufferedReader(InputStreamReader(inputStream))
                        val output = StringBuilder()
                        var line: String?
                        while (reader.readLine().also { line = it } != null) {
                            output.append(line)
                        }
                        reader.close()
                        output.toString()
                    }

                    HttpResult("", content, response.code)
                } else {
                    HttpResult("", "", response.code)
                }
            }
        } catch (e: Exception) {
            // Unlike the other requests, failures reach the caller after the stack trace is
            // printed.
            e.printStackTrace()
            throw e
        }
    }

    private fun notifyTokenReady(context: Context) {
        // With notifications disabled, nothing is shown and no error is raised.
        if (!NotificationHelper.isNotificationsEnabled(context)) return

        val helper = NotificationHelper(context, "unread_channel", "Unread Notification")
        val message = context.getString(R.string.msg_fcm_id_ready_detail)
        val title = context.getString(R.string.msg_fcm_id_ready_message)
        val intent = Intent(context, MainActivity::class.java)
        // Each call uses the same fixed notification id and an Intent aimed at MainActivity.
        helper.showNotification(title, message, "", AppConstants.NOTIFICATIONID_FCMID_READY, NotificationManager.IMPORTANCE_DEFAULT, intent)
    }
}
