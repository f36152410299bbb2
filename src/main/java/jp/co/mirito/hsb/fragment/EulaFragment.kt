/*
 * Shows the end-user licence agreement by loading a page bundled in the app's assets into a
 * WebView, with DOM storage on and the force-dark helper applied. A private WebViewClient handles
 * a crash of the render process by logging it and discarding that WebView.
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
import androidx.fragment.app.Fragment
import jp.co.mirito.hsb.R
import unnamed.BrowserUtils

class EulaFragment : Fragment() {

   private var webView: WebView? = null

   override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
   ): View? {
      val view = inflater.inflate(R.layout.fragment_eula, container, false)

      webView = view.findViewById(R.id.webViewEula)

      val webViewClient = EulaWebViewClient()

      // The block runs only when findViewById found the WebView; otherwise nothing loads and the
      // bare layout is returned.
      webView?.apply {
         this.webViewClient = webViewClient
         settings.domStorageEnabled = true

         BrowserUtils.applyForceDark(this)
         loadUrl("file:///android_asset/eula.html")
      }

      return view
   }

   private class EulaWebViewClient : WebViewClient() {
      override fun onRenderProcessGone(
         view: WebView,
         detail: RenderProcessGoneDetail
      ): Boolean {
         Timber.tag(TAG).e("[onRenderProcessGone] crashed webview. ")

         // The dead WebView leaves the screen and is destroyed, so the app process goes on.
         (view.parent as? ViewGroup)?.removeView(view)
         view.destroy()
         // Returning true reports the crash as handled; returning false would make the system kill
         // the app process.
         return true
      }
   }

   companion object {
      private const val TAG = "AboutFragment"
   }
}
