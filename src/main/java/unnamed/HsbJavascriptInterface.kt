package unnamed

import android.content.Context
import android.webkit.JavascriptInterface
import jp.co.mirito.hsb.model.interfaces.Credentials

/**
 * The "hsbjsi" object every page sees. FormManager.js reads stored form data through it, hands
 * a captured form to the callback (the view model asks before storing it) and reports whether a
 * login form is being watched; GmailAttachments.js and the blob download report back through it.
 */
class HsbJavascriptInterface(
    private val context: Context?,
    private val credentials: Credentials,
    callback: Callback
) {
    private var callback: Callback? = callback

    interface Callback {
        fun onFormCaptureChanged(enabled: Boolean)

        fun onServiceInfo(displayValue: String, logoUrl: String, servicePath: String)

        fun onFavicon(faviconData: String?)

        fun onFormData(username: String?, password: String?, path: String?)

        fun onPdfBlob(base64Data: String) {}
    }

    /** The stored {"u":..,"p":..} for a page path, "{}" when none. */
    @JavascriptInterface
    fun readFormData(path: String?): String = credentials.readFormData(path) ?: "{}"

    @JavascriptInterface
    fun storeFormData(username: String?, password: String?, path: String?) {
        callback?.onFormData(username, password, path)
    }

    @JavascriptInterface
    fun setFormCapture(enabled: Boolean) {
        callback?.onFormCaptureChanged(enabled)
    }

    @JavascriptInterface
    fun serviceInfo(displayValue: String, logoUrl: String, servicePath: String) {
        callback?.onServiceInfo(displayValue, logoUrl, servicePath)
    }

    @JavascriptInterface
    fun favicon(faviconData: String?) {
        callback?.onFavicon(faviconData)
    }

    @JavascriptInterface
    fun onPdfBlob(base64Data: String) {
        callback?.onPdfBlob(base64Data)
    }

    fun release() {
        callback = null
    }
}
