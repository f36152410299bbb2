package unnamed

import android.content.Context
import android.net.Uri
import android.webkit.WebSettings
import android.webkit.WebView
import jp.co.mirito.hsb.model.interfaces.Credentials

object WebViewHelper {
    private val OPENABLE_SCHEMES = setOf("http", "https", "file", "about", "data", "blob", "javascript", "tel")

    /**
     * Gives the web view the app's user agent, or the WebView's default one for an origin (see
     * Constants.ORIGINURL_LIST). Returns true when the agent changed, so the caller reloads.
     */
    @JvmStatic
    fun setupUserAgent(
        context: Context?,
        webView: WebView,
        originUrl: String,
        credentials: Credentials,
        hsbCoreData: HsbCoreData
    ): Boolean {
        val ctx = context ?: webView.context
        val agent = if (originUrl.isEmpty()) {
            credentials.readUserAgentString(ctx)
        } else {
            WebSettings.getDefaultUserAgent(ctx)
        }
        if (agent.isNullOrEmpty() || webView.settings.userAgentString == agent) {
            return false
        }
        webView.settings.userAgentString = agent
        hsbCoreData.setUserAgent(agent)
        return true
    }

    @JvmStatic
    fun isInsecureUrl(url: String): Boolean = url.startsWith("http://", ignoreCase = true)

    /**
     * Whether the web view can open the URL itself (other schemes belong to external apps).
     */
    @JvmStatic
    fun isUriValid(url: String): Boolean {
        val scheme = Uri.parse(url).scheme?.lowercase() ?: return false
        return scheme in OPENABLE_SCHEMES
    }

    /**
     * Reads a blob: URL in the page and hands its bytes, base64 encoded, to the "hsbjsi" interface.
     */
    @JvmStatic
    fun downloadBlob(url: String, webView: WebView) {
        val script = "javascript:(function(){var x=new XMLHttpRequest();x.open('GET','" +
            url.replace("'", "%27") + "',true);x.responseType='blob';x.onload=function(){" +
            "var r=new FileReader();r.onloadend=function(){var d=String(r.result);" +
            "hsbjsi.onPdfBlob(d.substring(d.indexOf(',')+1));};r.readAsDataURL(x.response);};x.send();})()"
        webView.loadUrl(script)
    }
}

/**
 * Lets the web view take focus from touch, so taps reach form fields.
 */
fun prepareTouch(webView: WebView) {
    webView.isFocusable = true
    webView.isFocusableInTouchMode = true
}
