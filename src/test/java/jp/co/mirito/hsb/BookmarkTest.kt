/*
 * Starts HsbServerStub with a changed policy file and points AppInfo.BASE_URL_PROPERTY at it. The
 * test then registers the device with a minted code, completes the portal sign-in and opens the
 * bookmark list from the main browser's toolbar. It checks the list order and text filtering, that
 * an https bookmark loads in some web view, and that an http bookmark is refused with a toast
 * because force_https is on. The property is cleared after each test.
 */
package jp.co.mirito.hsb

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import jp.co.mirito.hsb.activity.MainActivity
import jp.co.mirito.hsb.fragment.BookmarkFragment
import jp.co.mirito.hsb.stub.HsbServerStub
import jp.co.mirito.hsb.viewmodel.ConfigViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.AppInfo
import java.nio.file.Files
import java.nio.file.Paths

/** From the app's start: the policy's bookmarks behind the main browser's bookmark item. */
@RunWith(HsbTestRunner::class)
class BookmarkTest {
    private lateinit var server: HsbServerStub

    @Before
    fun startServer() {
        // The stand-in's policy with three bookmarks, one of them http, and force_https on.
        val policy = String(Files.readAllBytes(Paths.get("stubs", "server", "policy.json")))
            .replace("\"force_https\": false", "\"force_https\": true")
            .replace("{\"title\": \"Portal\",", "{\"title\": \"Docs\", \"url\": \"https://docs.example/\", \"icon_hint\": \"\"},\n      {\"title\": \"Portal\",")
        val file = Files.createTempFile("policy", ".json")
        Files.write(file, policy.toByteArray())
        // The server reads the edited copy from a temporary file, which leaves the shared policy
        // file untouched.
        server = HsbServerStub(file).start()
        System.setProperty(AppInfo.BASE_URL_PROPERTY, server.getBaseUrl())
    }

    @After
    fun stopServer() {
        server.stop()
        // Clearing the system property keeps this server's URL from reaching later tests in the
        // same JVM.
        System.clearProperty(AppInfo.BASE_URL_PROPERTY)
    }

    /**
     * Collects every WebView under a view, depth first, because the bookmark's page may load in
     * any web view in the window, not only the portal's.
     */
    private fun webViews(view: View): List<WebView> = when (view) {
        is WebView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun bookmarkItemListsFiltersOpensHttpsAndRefusesHttp() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ViewModelProvider(activity)[ConfigViewModel::class.java].processAuthSeed(server.mintCode("acme"))
        // Registration counts as done once the server holds a device under the HSB id the app
        // stored.
        idleUntil { server.devices.containsKey(activity.credentials.readHSBId()) }
        val portal = activity.findViewById<WebView>(R.id.webview1)
        // Hands the portal's client the sign-in success URL; the following wait shows this is what
        // brings up the main browser fragment.
        shadowOf(portal).webViewClient.shouldOverrideUrlLoading(portal, "shobosso-msg://sso?auth_success")
        idleUntil { activity.supportFragmentManager.findFragmentByTag("mainBrowserFragment")?.view != null }

        // single() also fails if an earlier bookmark list is still attached, so after the first
        // tap each reopening checks that the list was dismissed.
        fun openBookmarks(): BookmarkFragment {
            val browser = activity.supportFragmentManager.findFragmentByTag("mainBrowserFragment")!!
            browser.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.bookmark, 0)
            idleUntil { activity.supportFragmentManager.fragments.any { it is BookmarkFragment && it.view != null } }
            return activity.supportFragmentManager.fragments.filterIsInstance<BookmarkFragment>().single()
        }
        fun titles(fragment: BookmarkFragment): List<String> {
            // Each row's view is built straight from the adapter because the ListView gets no
            // layout pass here; each row must be a TextView.
            val list = fragment.requireView().findViewById<ListView>(android.R.id.list)
            return (0 until list.adapter.count).map { (list.adapter.getView(it, null, list) as TextView).text.toString() }
        }
        fun tapFirst(fragment: BookmarkFragment) {
            val list = fragment.requireView().findViewById<ListView>(android.R.id.list)
            list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        }
        fun filter(fragment: BookmarkFragment, text: String) =
            (fragment.requireView().findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_filter).actionView as SearchView)
                .setQuery(text, false)

        var bookmarks = openBookmarks()
        idleUntil { titles(bookmarks) == listOf("Docs", "Portal", "Plain http page") }
        // Matching ignores case: "do" keeps "Docs" and drops "Portal" and "Plain http page".
        filter(bookmarks, "do")
        idleUntil { titles(bookmarks) == listOf("Docs") }
        tapFirst(bookmarks)
        idleUntil { webViews(activity.window.decorView).any { shadowOf(it).lastLoadedUrl == "https://docs.example/" } }

        bookmarks = openBookmarks()
        filter(bookmarks, "plain")
        idleUntil { titles(bookmarks) == listOf("Plain http page") }
        tapFirst(bookmarks)
        // The tap on the http bookmark ends in the disallowed-http toast rather than a page load,
        // because the policy's force_https is true.
        idleUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.msg_disallowed_http_website) }
    }
}
