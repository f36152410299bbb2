/*
 * Shows the bundled license page inside a WebView in a fragment. onCreateView inflates the layout,
 * attaches LicenseWebViewClient, runs configureWebView on the view and then loads the HTML file
 * from the app's assets. The client's only job is to handle the WebView's renderer dying.
 */
package jp.co.mirito.hsb.fragment

import timber.log.Timber
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.Fragment
import jp.co.mirito.hsb.R
import unnamed.configureWebView

@StabilityInferred(parameters = 0)
class LicensesFragment : Fragment() {
    companion object {
        private const val TAG: String = "AboutFragment";
    }

    /**
     * Nullable because it is only set in onCreateView; it holds the view found in the inflated
     * layout.
     */
    private var webView: WebView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.activity_licenses, container, false);

        webView = view.findViewById(R.id.webViewLicense);
        // The client is attached before loadUrl, so a renderer lost during the first load is
        // already handled.
        webView!!.webViewClient = LicenseWebViewClient();

        webView?.apply {
            configureWebView();
            this.loadUrl("file:///android_asset/licenses.html");
        };

        return view;
    }


    class LicenseWebViewClient : WebViewClient() {
        override fun onRenderProcessGone(
            view: WebView?,
            detail: RenderProcessGoneDetail?,
        ): Boolean {
            Timber.tag(TAG).d("[onRenderProcessGone] crashed webview. ")
            // The dead WebView leaves the screen and is destroyed, so the app process goes on.
            (view?.parent as? ViewGroup)?.removeView(view)
            view?.destroy()
            // Returning true tells the framework the renderer loss was handled; returning false
            // would let it end the app process.
            return true
        }
    }
}
