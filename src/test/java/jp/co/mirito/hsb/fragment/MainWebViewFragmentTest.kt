/*
 * Tests one browser tab. Each test serves an unprotected PDF, a password PDF and a zip, all built
 * in memory, from an HttpServer on 127.0.0.1. It launches MainActivity, opens a new window through
 * MainWebViewModel, and finds or adds the MainWebViewFragment bound to that window's id. Tests
 * then act through the view model, or by calling the WebView's clients found through shadows. They
 * check the fragment's views, the InputDialogFragment prompts on the activity and the view model's
 * tab list. The private idleUntil idles before each check, so idleUntil { true } runs the looper
 * exactly once.
 */
package jp.co.mirito.hsb.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.ClientCertRequest
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import jp.co.mirito.hsb.HsbTestRunner
import jp.co.mirito.hsb.R
import jp.co.mirito.hsb.activity.MainActivity
import jp.co.mirito.hsb.viewmodel.MainWebViewModel
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.encryption.AccessPermission
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import unnamed.BrowserUtils
import unnamed.BrowsingPolicyStore
import unnamed.BundleUtils
import unnamed.HsbJavascriptInterface
import unnamed.InputDialogFragment
import unnamed.PreferencesManager
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.security.Principal
import java.security.PrivateKey
import java.security.cert.X509Certificate
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * One tab of the started app: its MainWebViewFragment with the activity's MainWebViewModel, and
 * files served on the loopback interface.
 */
@RunWith(HsbTestRunner::class)
class MainWebViewFragmentTest {
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var viewModel: MainWebViewModel
    private lateinit var fragment: MainWebViewFragment
    private lateinit var windowId: String
    /**
     * Port 0 binds a free port; url() reads it back from server.address. JUnit makes a new
     * instance for every test, so every test gets its own server.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    @Before
    fun startTab() {
        // Contexts are registered before start().
        serve("/doc.pdf", pdf(null))
        serve("/secret.pdf", pdf("right"))
        serve("/files.zip", zip("a.txt", "docs/", "docs/b.txt"))
        server.start()
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The !! fails the test when the package has no launcher intent.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        controller = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        activity = controller.get()
        viewModel = ViewModelProvider(activity)[MainWebViewModel::class.java]
        windowId = viewModel.openNewWindow("about:blank", null, true).getWindowId()
        idleUntil { true }
        // the tab's page as the browser made it, or (with no browser on screen) as BrowserPagerAdapter makes it
        fragment = pages(activity.supportFragmentManager.fragments)
            .firstOrNull { it.arguments?.getString(MainWebViewFragment.KEY_WINDOW_ID) == windowId }
            ?: MainWebViewFragment().apply {
                arguments = bundleOf(MainWebViewFragment.KEY_WINDOW_ID to windowId)
                // Inside apply, this is the fragment, so the test's activity is named explicitly.
                // commitNow makes the fragment's view exist before the first lookup.
                this@MainWebViewFragmentTest.activity.supportFragmentManager.beginTransaction().add(android.R.id.content, this).commitNow()
            }
        idleUntil { true }
    }

    @After
    fun stop() = server.stop(0)

    @Test
    fun pdfDownloadShowsPdfViewAndPasswordIsAskedUntilRight() {
        viewModel.loadFileUrl(url("/doc.pdf"), windowId, null)
        idleUntil { view(R.id.pdf_view)?.visibility == View.VISIBLE }
        // The PDF has no password, so no prompt may appear.
        assertNull(prompt())
        // the tab is named after the file
        idleUntil { viewModel.getTabsList().value?.any { it.windowId == windowId && it.windowTitle == "doc.pdf" } == true }

        // The wrong answer must bring the prompt back, and only "right" may close it with the PDF
        // still shown.
        viewModel.loadFileUrl(url("/secret.pdf"), windowId, null)
        idleUntil { prompt() != null }
        answer("wrong")
        idleUntil { prompt() != null }
        answer("right")
        idleUntil { true }
        assertNull(prompt())
        assertEquals(View.VISIBLE, view(R.id.pdf_view)?.visibility)
    }

    @Test
    fun zipDownloadListsEntries() {
        viewModel.openDownloadedFile(url("/files.zip"), windowId, null)
        idleUntil { (view(R.id.zip_list_view) as RecyclerView?)?.adapter != null }
        // The zip holds a directory entry, "docs/", so three items means directories are listed
        // too.
        assertEquals(3, (view(R.id.zip_list_view) as RecyclerView).adapter!!.itemCount)
    }

    @Test
    fun failedDownloadShowsErrorPage() {
        // No context is registered for this path, so HttpServer answers 404. The error title must
        // then contain "-1".
        viewModel.loadFileUrl(url("/missing.pdf"), windowId, null)
        idleUntil { view(R.id.error_title) != null }
        assertTrue((view(R.id.error_title) as TextView).text.contains("-1"))
    }

    @Test
    fun downloadCutShortIsFetchedWholeNextTime() {
        // The first response announces the full length but writes only half, then closes. Every
        // later response is whole. The first open must fail, and the second must list all three
        // entries, so a short file is not reused.
        val whole = zip("a.txt", "docs/", "docs/b.txt")
        var cut = true
        server.createContext("/cut.zip") { ex ->
            ex.sendResponseHeaders(200, whole.size.toLong())
            ex.responseBody.write(whole, 0, if (cut) whole.size / 2 else whole.size)
            ex.responseBody.flush()
            cut = false
            ex.close()
        }
        viewModel.openDownloadedFile(url("/cut.zip"), windowId, null)
        idleUntil { view(R.id.error_title) != null }
        viewModel.openDownloadedFile(url("/cut.zip"), windowId, null)
        idleUntil { ((view(R.id.zip_list_view) as RecyclerView?)?.adapter?.itemCount ?: 0) == 3 }
    }

    @Test
    fun jsPromptIsAnsweredWithTypedText() {
        var answered: String? = null
        // The receiver gets the result itself when the prompt is confirmed or cancelled, and
        // stringResult holds the typed text.
        val result = JsPromptResult { answered = (it as JsPromptResult).stringResult }
        chrome().onJsPrompt(webView(), "https://page.example/", "Name?", "", result)
        idleUntil { prompt() != null }
        answer("Alice")
        assertEquals("Alice", answered)

        // a confirm closed with back (or a touch outside) is answered as cancelled
        val confirm = JsResult { }
        chrome().onJsConfirm(webView(), "https://page.example/", "Sure?", confirm)
        idleUntil { prompt() != null }
        prompt()!!.dialog!!.cancel()
        idleUntil { prompt() == null }
        assertTrue(shadowOf(confirm).wasCancelled())
    }

    @Test
    fun promptStillShownAndAnsweredAfterRotation() {
        viewModel.loadFileUrl(url("/secret.pdf"), windowId, null)
        idleUntil { prompt() != null }
        // recreate() replaces the activity. The field is updated because prompt() reads the
        // current activity's fragments.
        controller.recreate()
        activity = controller.get()
        // the re-created activity shows the view model's unanswered prompt again, once
        idleUntil { prompt()?.dialog != null }
        answer("right")
        assertNull(prompt())
    }

    @Test
    fun imageUploadReturnsChosenUri() {
        var chosen: Array<Uri>? = null
        // The lambda is the file-path callback and receives the URIs chosen.
        chrome().onShowFileChooser(webView(), { chosen = it }, chooser("image/*"))
        idleUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals("image/*", request.intent.type)
        val picked = Uri.parse("content://media/1")
        // The picked URI comes back as the result's data and must reach the callback as its first
        // element.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(picked))
        idleUntil { chosen != null }
        assertEquals(picked, chosen!![0])

        // several image types are offered together
        chrome().onShowFileChooser(webView(), { }, chooser("image/png", "image/jpeg"))
        idleUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val both = shadowOf(activity).nextStartedActivityForResult.intent
        // Several accept types are passed in EXTRA_MIME_TYPES.
        assertEquals(listOf("image/png", "image/jpeg"), both.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)?.toList())
    }

    /**
     * Minimal chooser parameters: open mode, no capture, no title or name hint. createIntent
     * returns a bare ACTION_GET_CONTENT intent.
     */
    private fun chooser(vararg types: String) = object : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf(*types)
        override fun isCaptureEnabled() = false
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
    }

    @Test
    fun geolocationFollowsPolicy() {
        var granted: Boolean? = null
        val callback = GeolocationPermissions.Callback { _, allow, _ -> granted = allow }
        chrome().onGeolocationPermissionsShowPrompt("https://maps.example/", callback)
        // Under the starting policy the callback is answered false at once, with no prompt.
        assertEquals(false, granted)

        // The cast gives access to putEntryData and resetData.
        val policy = fragment.browsingPolicy as BrowsingPolicyStore
        policy.putEntryData("{}")
        // new entries over a stored policy are stored too: read back, they still allow it
        policy.putEntryData("""{"allow_gps":true}""")
        policy.resetData()
        granted = null
        chrome().onGeolocationPermissionsShowPrompt("https://maps.example/", callback)
        idleUntil { prompt() != null }
        (prompt()!!.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { granted != null }
        assertEquals(true, granted)
    }

    @Test
    fun clientCertificateFromOtherHostIsCancelled() {
        var cancelled = false
        // A certificate request from a host other than the page's. The fragment must cancel it
        // before onReceivedClientCertRequest returns.
        val request = object : ClientCertRequest() {
            override fun getKeyTypes(): Array<String>? = null
            override fun getPrincipals(): Array<Principal>? = null
            override fun getHost() = "other.example"
            override fun getPort() = 443
            override fun proceed(privateKey: PrivateKey?, chain: Array<X509Certificate>?) {}
            override fun ignore() {}
            override fun cancel() { cancelled = true }
        }
        shadowOf(webView()).webViewClient.onReceivedClientCertRequest(webView(), request)
        assertTrue(cancelled)
    }

    @Test
    fun capturedLoginFormIsSavedOnOkAndFilledOnNextVisit() {
        // With save_formdata set to "1", storeFormData is expected to ask before saving.
        PreferencesManager.getInstance().putString("save_formdata", "1")
        val hsbjsi = shadowOf(webView()).getJavascriptInterface("hsbjsi") as HsbJavascriptInterface
        // what FormManager.js's hsbjs_captureFormData hands over when the login form is posted
        hsbjsi.storeFormData("alice", "s3cret", "page.example/login")
        idleUntil { prompt() != null }
        (prompt()!!.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { prompt() == null }
        // The saved form data is a JSON object with the user under "u" and the password under "p",
        // kept under the page key.
        val saved = JSONObject(fragment.credentials.readFormData("page.example/login"))
        assertEquals("alice" to "s3cret", saved.getString("u") to saved.getString("p"))

        // next visit: FormManager.js is injected and fills the form from what hsbjsi reads back
        shadowOf(webView()).webViewClient.onPageFinished(webView(), "https://page.example/login")
        // Passes once the WebView was last given the script that reads back through hsbjsi.
        idleUntil { shadowOf(webView()).lastEvaluatedJavascript?.contains("hsbjsi.readFormData(key)") == true }
        // hsbjsi must return exactly the JSON saved above.
        assertEquals(saved.toString(), hsbjsi.readFormData("page.example/login"))
    }

    @Test
    fun receivedIconIsSavedAsTabFavicon() {
        chrome().onReceivedIcon(webView(), Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888))
        val tab = viewModel.getTabsList().value!!.first { it.windowId == windowId }
        // The icon file at the tab's preview path is written asynchronously.
        idleUntil { BrowserUtils.isNonEmptyFile(BrowserUtils.getTabPreviewPath(fragment.hsbCoreData, tab)) }
        // the tab's next update (as on the page's finish) names the file for the drawer's favi_image
        viewModel.updateTabData(tab)
        idleUntil { tab.faviLocation == BrowserUtils.getTabPreviewPath(fragment.hsbCoreData, tab) }
    }

    @Test
    fun restoredTabSetsItsCookiesAsText() {
        // A WebView with one history entry is saved to a bundle. Encoded by BundleUtils, it
        // becomes the new fragment's window state. The cookie set for the page must come back as a
        // document.cookie assignment.
        val page = "https://page.example/"
        CookieManager.getInstance().setCookie(page, "a=b")
        val saved = Bundle().also { WebView(activity).apply { shadowOf(this).pushEntryToHistory(page) }.saveState(it) }
        val restored = MainWebViewFragment().apply {
            arguments = bundleOf(
                MainWebViewFragment.KEY_WINDOW_ID to viewModel.openNewWindow(page, null, false).getWindowId(),
                MainWebViewFragment.KEY_WINDOW_STATE to BundleUtils.encode(saved)
            )
        }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, restored).commitNow()
        assertEquals("document.cookie = \"a=b\"", shadowOf(restored.getMainWebview()!!).lastEvaluatedJavascript)
    }

    /**
     * Searches the fragment tree. Only added fragments are descended into, since
     * childFragmentManager throws for a fragment that has no host.
     */
    private fun pages(fragments: List<Fragment>): List<MainWebViewFragment> =
        fragments.filterIsInstance<MainWebViewFragment>() +
            fragments.filter { it.isAdded }.flatMap { pages(it.childFragmentManager.fragments) }

    private fun webView() = fragment.getMainWebview()!!

    private fun chrome() = shadowOf(webView()).webChromeClient!!

    private fun view(id: Int): View? = fragment.view?.findViewById(id)

    /**
     * The first InputDialogFragment on the activity that is not being removed, or null when there
     * is none.
     */
    private fun prompt() =
        activity.supportFragmentManager.fragments.filterIsInstance<InputDialogFragment>().firstOrNull { !it.isRemoving }

    /** Types into the prompt's field and presses OK. */
    private fun answer(text: String) {
        // The instance is kept, so the wait ends when this prompt goes, even if a new prompt
        // follows, such as after a wrong password.
        val shown = prompt()!!
        val dialog = shown.dialog as AlertDialog
        editText(dialog.window!!.decorView)!!.setText(text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { !shown.isAdded }
    }

    /**
     * Depth-first search for the first EditText in the dialog's view tree.
     */
    private fun editText(v: View): EditText? = v as? EditText
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { editText(g.getChildAt(it)) } }

    /**
     * Idles first and then checks, every 20 ms for up to 5 s, and fails with "timed out" after
     * that.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        assertFalse("timed out", true)
    }

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    /**
     * Every request gets status 200 and the whole body. Closing the response stream ends the
     * exchange.
     */
    private fun serve(path: String, body: ByteArray) = server.createContext(path) { ex ->
        ex.sendResponseHeaders(200, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    /**
     * One blank page. With a password, it is used as both owner and user password, with a 128-bit
     * key.
     */
    private fun pdf(password: String?): ByteArray = PDDocument().use { doc ->
        doc.addPage(PDPage())
        if (password != null) {
            doc.protect(StandardProtectionPolicy(password, password, AccessPermission()).apply { encryptionKeyLength = 128 })
        }
        ByteArrayOutputStream().also { doc.save(it) }.toByteArray()
    }

    /**
     * Writes an empty entry for each name, and names ending in "/" become directory entries. use()
     * closes the zip stream before the bytes are taken, so the archive is complete.
     */
    private fun zip(vararg names: String): ByteArray = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { z -> names.forEach { z.putNextEntry(ZipEntry(it)); z.closeEntry() } }
    }.toByteArray()
}
