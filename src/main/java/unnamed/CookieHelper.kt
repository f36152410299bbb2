package unnamed

import android.webkit.CookieManager

object CookieHelper {
    /**
     * The WebView cookie store, or null where the WebView is not available.
     */
    @JvmStatic
    fun getCookieManager(): CookieManager? = try {
        CookieManager.getInstance()
    } catch (e: Exception) {
        null
    }
}
