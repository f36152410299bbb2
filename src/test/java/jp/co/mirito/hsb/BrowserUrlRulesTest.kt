/*
 * Places MainBrowserFragment in the activity and writes a policy straight into its browsing policy
 * store. It then feeds the first tab's WebViewClient built requests and checks the return value,
 * toast and started activity for each. Last, it opens a selected second tab and taps the toolbar
 * refresh. The policy entries are cleared in finally so that a failed assertion cannot leave them
 * for later tests.
 */
package jp.co.mirito.hsb

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import jp.co.mirito.hsb.activity.MainActivity
import jp.co.mirito.hsb.fragment.MainBrowserFragment
import jp.co.mirito.hsb.fragment.MainWebViewFragment
import jp.co.mirito.hsb.viewmodel.MainWebViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * With a stored policy (force_https, a blacklist), the tab's WebViewClient refuses an http URL
 * with the code's message, keeps a blacklisted URL out of the page, and hands tel: to the dialer;
 * the toolbar's refresh reloads the selected tab.
 */
@RunWith(HsbTestRunner::class)
class BrowserUrlRulesTest {

    @Test
    fun urlRulesOfTheSelectedTab() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val browser = MainBrowserFragment()
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.main_fragment_host, browser)
            .commitNow()
        browser.browsingPolicy.putPolicyDictData(
            """{"hsbId":"h","version":"1","entries":{"force_https":true,
            "android_blacklist":["https://localhost:1/blocked/.*"]}}"""
        )
        try {
            idle()
            val page = browser.childFragmentManager.fragments.filterIsInstance<MainWebViewFragment>().first()
            val webView = page.getMainWebview()!!
            val client = shadowOf(webView).webViewClient

            // A true result means the client takes the URL over, so the web view does not load it
            // itself.
            assertTrue(client.shouldOverrideUrlLoading(webView, request("http://localhost/")))
            idle()
            assertEquals(activity.getString(R.string.msg_disallowed_http_website), ShadowToast.getTextOfLatestToast())

            assertTrue(client.shouldOverrideUrlLoading(webView, request("https://localhost:1/blocked/file.doc")))

            // The tel: URL leads to ACTION_DIAL with the same URL as data, which opens the dialer
            // and does not place a call.
            assertTrue(client.shouldOverrideUrlLoading(webView, request("tel:0123456789")))
            val dial = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_DIAL, dial.action)
            assertEquals("tel:0123456789", dial.dataString)

            // the toolbar's refresh reloads the selected tab's page
            val vm = ViewModelProvider(activity)[MainWebViewModel::class.java]
            // The last argument true makes the new tab the selected one, which is the tab refresh
            // must reach.
            val second = vm.openNewWindow("https://localhost:1/two", null, true)
            idle()
            // The tab's page fragment is found through the window id stored in its arguments.
            val secondPage = browser.childFragmentManager.fragments.filterIsInstance<MainWebViewFragment>()
                .first { it.arguments?.getString(MainWebViewFragment.KEY_WINDOW_ID) == second.windowId }
            val secondWebView = shadowOf(secondPage.getMainWebview()!!)
            // Robolectric's WebView keeps no history of its own: the loaded page is entered by hand
            secondWebView.pushEntryToHistory(secondWebView.lastLoadedUrl)
            activity.findViewById<Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(R.id.refresh, 0)
            idle()
            // Exactly one reload shows refresh reached the selected tab once.
            assertEquals(1, secondWebView.reloadInvocations)
        } finally {
            browser.browsingPolicy.clearEntries()
        }
    }

    /**
     * Builds a minimal main-frame GET request with a user gesture and no headers, as a tapped link
     * would produce.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
