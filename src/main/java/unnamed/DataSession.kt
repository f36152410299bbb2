package unnamed

import android.content.Context

/**
 * The app's line to the HSB server (FcmSsoApi in the DI graph is this same interface): device
 * authentication, the browsing policy, header/status probes and the FCM token registration.
 */
interface DataSession {
    suspend fun fetchAuthResult(deviceId: String?): HttpResult

    suspend fun fetchPolicyResult(url: String?): HttpResult

    suspend fun fetchHeaders(url: String?, timeoutMs: Long): HttpResult

    suspend fun fetchHead(url: String?, timeoutMs: Long): HttpResult

    suspend fun registerToken(registrationId: String?)

    fun onNewToken(registrationId: String, context: Context)
}
