package unnamed

import android.content.Context
import android.webkit.JavascriptInterface

/**
 * The "HSB" object, added only for allowed hosts: such a page can ask the app to log in again.
 */
class LoginJavascriptInterface(
    private val context: Context?,
    private val callback: Callback
) {
    interface Callback {
        fun onLoginRequired()
    }

    @JavascriptInterface
    fun login() {
        callback.onLoginRequired()
    }
}
