package unnamed

import android.webkit.WebView

/** Settings for the app's own bundled pages (EULA, licences): DOM storage and the night-mode look. */
fun WebView.configureWebView() {
    settings.domStorageEnabled = true
    BrowserUtils.applyForceDark(this)
}
