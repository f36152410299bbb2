package unnamed

import android.content.Context
import jp.co.mirito.hsb.model.interfaces.Credentials

/**
 * App-wide lookups: the server's base URL (one setting, also read as
 * ServerUrls.getServerUrl), the device id sent with device auth, and the About summary.
 */
object AppInfo {
    /** System property that points the app at another server (the start command and tests set it). */
    const val BASE_URL_PROPERTY = "hsb.server.url"

    @JvmStatic
    fun getBaseUrl(): String = System.getProperty(BASE_URL_PROPERTY) ?: AppConstants.HSB_SSO_ROOT_URL

    /** The HSB id of this device, or "" before the first run made one. */
    @JvmStatic
    fun getDeviceId(context: Context, credentials: Credentials): String = credentials.readHSBId() ?: ""

    /** "Version x" for the About preference. */
    @JvmStatic
    fun getAboutSummary(context: Context?): String =
        if (context == null) "" else "Version " + AppVersion.versionName(context)
}
