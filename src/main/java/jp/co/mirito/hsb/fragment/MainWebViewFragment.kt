/*
 * Hosts one browser tab: a WebView inside a swipe-to-refresh layout, with overlay views for cached
 * PDFs, ZIP listings, error pages and a crash page that are added to and removed from one holder.
 * The tab is keyed by a window id from the fragment arguments. It talks to the rest of the app
 * through the activity-scoped MainWebViewModel, pushing tab data, previews, SSL state and
 * permission or certificate requests. It also observes per-window LiveData events and consumes
 * each one once through a handled, seen or used flag. WebView clients set up in configureWebView
 * drive navigation policy, dialogs and page state, and HSBDownloadListener routes downloads by
 * MIME type.
 */
package jp.co.mirito.hsb.fragment

import timber.log.Timber
import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.TransactionTooLargeException
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.ClientCertRequest
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.GeolocationPermissions
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.security.KeyChain
import android.webkit.PermissionRequest
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.collection.ArrayMap
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import com.github.barteksc.pdfviewer.PDFView
import com.shockwave.pdfium.PdfPasswordException
import dagger.hilt.android.AndroidEntryPoint
import io.sentry.Sentry
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.net.URI
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import java.util.Random
import javax.inject.Inject
import kotlin.math.roundToInt
import jp.co.mirito.hsb.R
import jp.co.mirito.hsb.model.interfaces.Credentials
import jp.co.mirito.hsb.viewmodel.MainWebViewModel
import jp.co.mirito.hsb.widget.OverscrollWebview
import unnamed.ActionItem
import unnamed.ActionList
import unnamed.BrowserTabData
import unnamed.BrowserUtils
import unnamed.BrowsingPolicy
import unnamed.BundleUtils
import unnamed.ClientCertResponse
import unnamed.Constants
import unnamed.CookieHelper
import unnamed.HsbCoreData
import unnamed.HsbJavascriptInterface
import unnamed.InputDialogFragment
import unnamed.InputResponseHandler
import unnamed.JsEscaper
import unnamed.LoginJavascriptInterface
import unnamed.MimeTypeList
import unnamed.PermissionRequestInfo
import unnamed.PreferencesManager
import unnamed.PromptStream
import unnamed.SignalEvent
import unnamed.SslLockState
import unnamed.URIParser
import unnamed.WebViewHelper
import unnamed.ZipListing
import unnamed.ZipListAdapter
import unnamed.prepareTouch
import unnamed.toZipEntryList

/**
 * Hilt injects the three lateinit fields below while the fragment attaches, before onCreate, so
 * every lifecycle method and WebView callback here can read them.
 */
@AndroidEntryPoint
class MainWebViewFragment : HiltMainWebViewFragmentBase() {
    /**
     * Supplies the user agent, the SSO domain and the SSO login storage used by navigation,
     * downloads and the credential alert hook.
     */
    @Inject
    lateinit var credentials: Credentials

    /**
     * Its entryList holds the policy switches read in this class: long press, start URL, forced
     * HTTPS, blacklist, external-app URLs and document viewer. entryList may be null, so the reads
     * here go through safe calls with fallbacks.
     */
    @Inject
    lateinit var browsingPolicy: BrowsingPolicy

    /**
     * Holds request headers keyed by URL prefix, written in shouldInterceptRequest and read back
     * for ZIP and PDF downloads. It also holds the cache path and the SAML login flags.
     */
    @Inject
    lateinit var hsbCoreData: HsbCoreData

    /**
     * Tab id taken from the arguments. It keys the view-model calls and the per-window LiveData
     * streams; when it is null, most of those calls are skipped.
     */
    private var mWindowId: String? = null
    /**
     * Encoded WebView state from the arguments. initWebView restores from it only when the tab
     * record carries no state of its own.
     */
    private var mWindowState: String? = null
    /**
     * Current tab record, built in onCreate from the arguments and later replaced by
     * observeTabUpdates. The PDF and ZIP flags, cache paths, title and MIME type are read from it.
     */
    private var mWindowData: BrowserTabData? = null
    private var downloadListener: HSBDownloadListener? = null
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var jsInterface: HsbJavascriptInterface? = null
    private var loginInterface: LoginJavascriptInterface? = null
    /**
     * Media request waiting for the user's answer in handlePermissionResult. Only the latest
     * request is kept here.
     */
    private var mLastPermissionRequest: PermissionRequest? = null
    /**
     * Geolocation callback waiting for the user's answer, which handlePermissionResult invokes for
     * LOCATION requests.
     */
    private var mGeoCallback: GeolocationPermissions.Callback? = null
    /**
     * Configurator of the last PDF load. It is kept so RELOAD_PDF_WITH_PASSWORD can load again
     * with a password, and so onDestroyView can detach its listeners.
     */
    private var mPdfLoadTask: PDFView.Configurator? = null
    /**
     * File chooser callback that the fileChooserResult or fileChooserCancel observer answers.
     */
    private var mUploadMessageCallback: ValueCallback<Array<Uri>>? = null
    private var mWebViewHolder: CoordinatorLayout? = null
    private var mOverscrollWebview: OverscrollWebview? = null
    private var mWebSettings: WebSettings? = null
    private var mProgressBar: ProgressBar? = null
    private var mClearHistoryOnLoad = false
    /**
     * Marks the tab created as the first window. Only such a tab, with no URL given, opens the
     * policy start URL in initWebView.
     */
    private var mFirstWindow = false
    /**
     * True from configureWebView until the first onPageFinished, which sets the white background
     * once and clears the flag.
     */
    private var mWebViewReady = false
    /**
     * Set from a reload event's isShowStartPage. While it is true, updateProgress hides the bar
     * and only refreshes the preview; onPageFinished resets it.
     */
    private var mSilentLoad = false
    /**
     * Reset at each page start and set once a mid-load preview has been taken, so updateProgress
     * takes at most one such preview per page.
     */
    private var mImageRefreshed = false
    /**
     * Lock state of the current page. onPageStarted sets it by scheme, onReceivedSslError raises
     * it to BROKEN_SECURE, and both push it to the view model.
     */
    private var mSSLSafe: SslLockState.SSLSafeState = SslLockState.SSLSafeState.UNSET
    private var mSwipeRefresh: SwipeRefreshLayout? = null
    private var mPDFView: PDFView? = null
    private var mPDFViewHolder: FrameLayout? = null
    private var mZIPView: RecyclerView? = null
    private var mZIPViewHolder: FrameLayout? = null
    private var closeZIPBut: ImageButton? = null
    private var mCustomErrorLay: RelativeLayout? = null
    private var mErrorTitle: TextView? = null
    private var mErrorContent: TextView? = null
    private var mCrashedView: View? = null
    /**
     * Client certificate request stored until the chosen certificate returns through
     * getCertificateData to handleClientCertResponse.
     */
    private var mClientCertRequest: ClientCertRequest? = null
    /**
     * activityViewModels shares one instance among every tab fragment of the activity. That is why
     * window-specific events are filtered or keyed by window id.
     */
    private val viewModel: MainWebViewModel by activityViewModels()
    /**
     * Toggle used in handleOverrideUrlLoading. It is set when a navigation was reloaded after a
     * user agent change, so the next check does not reload again.
     */
    private var mIsNavigatingExternal = false
    /**
     * URL of the last finished page. onReceivedSslError loads it to get away from a page with a
     * certificate error.
     */
    private var mPrevURL: String? = ""
    /**
     * URL passed in the arguments under KEY_URL. initWebView loads it when no saved state restores
     * the tab.
     */
    private var mNewPageURL: String? = ""
    /**
     * Set by the one-shot global layout listener. refreshWindowImage does nothing until the
     * WebView has been laid out.
     */
    private var mLayoutReady = false
    /**
     * Switched from JavaScript through onFormCaptureChanged. While it is true, multipart form
     * POSTs trigger form data capture in shouldInterceptRequest.
     */
    private var mFormPostPending = false
    /**
     * True while the navigation being checked is an OAuth page on accounts.google.com. It picks
     * the origin passed to setupUserAgent.
     */
    private var mIsOAuth = false

    /**
     * Returns true only when the policy sets allowLongPress to false, which consumes the press so
     * the WebView's own long-press handling does not run. A null entryList, a null flag or an
     * exception leaves the press to the WebView.
     */
    private fun handleLongClick(v: View): Boolean {
        try {
            if (browsingPolicy.entryList
                    ?.allowLongPress == false
            ) {
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * 複数の指で画面をタッチしている間は
     * スワイプによる再読み込みを無効化します
     * @param v
     * @param e
     * @return
     */
    private fun handleTouch(v: View, e: MotionEvent): Boolean {
        Timber.tag(TAG)
            .d("ON WEBVIEW TOUCH: [" + e.action + "] pointers: " + e.pointerCount)
        // A second finger going down or moving turns refresh off, and only ACTION_UP turns it back
        // on. A pinch therefore cannot start a reload, even when one finger lifts first.
        if ((e.action == MotionEvent.ACTION_DOWN || e.action == MotionEvent.ACTION_MOVE) && e.pointerCount > 1) {
            mSwipeRefresh?.apply { isEnabled = false }
        } else if (e.action == MotionEvent.ACTION_UP) {
            mSwipeRefresh?.apply { isEnabled = true }
        }
        // Returning false lets the WebView handle every event as well, so scrolling and pinch zoom
        // keep working.
        return false
    }

    /**
     * Load the already downloaded cached pdf file into the PDF viewer
     * @param pdfUri - a file on the local file system
     * @param downloadTitle - title of the tab, the file name when null
     */
    private fun loadCachedPdf(pdfUri: String, downloadTitle: String?) {
        val acquiredPdf = File(pdfUri)
        Timber.tag(TAG)
            .d("[loadCachedPDFFile][window:" + mWindowId + "] File Downloaded: " + pdfUri + " exist? " + acquiredPdf.exists() + " size: " + acquiredPdf.length())
        Timber.tag(TAG).d("[loadCachedPDFFile][window:" + mWindowId + "] PDFView is null?: " + (mPDFView == null) + " ")
        // A PDF holder is inflated and laid over the WebView in the same holder. Swipe refresh is
        // turned off so that pulling down scrolls the PDF instead of reloading.
        addPDFViewer()
        mPDFView?.apply {
            visibility = View.VISIBLE
        }
        mPDFViewHolder?.apply {
            visibility = View.VISIBLE
        }
        mSwipeRefresh?.apply {
            isEnabled = false
        }
        // fromFile returns a configurator. It is kept so a password-protected file can be loaded
        // again by RELOAD_PDF_WITH_PASSWORD with the same listeners.
        mPDFView?.fromFile(acquiredPdf)?.let {
            mPdfLoadTask = it
            // Once the pages load, refreshWindowImage sees the visible PDF view and takes its
            // title, URL and preview from the tab record and the PDF view.
            it.onLoad { pages ->
                refreshWindowImage()
                Timber.tag(TAG).i("[loadCachedPDFFile] load count: $pages")
            }
            it.onError { t ->
                Timber.tag(TAG).i("[loadCachedPDFFile] error: $t")
                // A password error asks the view model for a password, and that answer comes back
                // as RELOAD_PDF_WITH_PASSWORD. Any other error shows a generic error dialog.
                when (t) {
                    is PdfPasswordException -> {
                        viewModel.requestPdfPassword(mWindowId)
                    }
                    else -> {
                        viewModel.showDialog(
                            R.string.error_title_generic, t.message,
                            R.string.default_error_msg
                        )
                    }
                }
            }
            it.onPageError { pageIndex, throwable ->
                Timber.tag(TAG).i("[loadCachedPDFFile] pageError: page $pageIndex t $throwable")
            }
            it.load()
        }
        // Back is reported as available so the user can close the PDF overlay through
        // BACK_BUTTON_REQUEST.
        viewModel.setCanGoBack(mWindowId ?: "", true)
        // The record drops its URL and stores the cache path and PDF flag. This lets initWebView
        // and loadPdfFromCache reopen the file after the view is recreated.
        mWindowData?.apply {
            windowTitle = downloadTitle ?: acquiredPdf.name
            windowUrl = null
            setIsShowingPDF(true)
            pdfCacheUri = pdfUri
            viewModel.updateTabData(this)
        }
    }

    /**
     * Shows the ZIP overlay for an archive already on disk. The entry list arrives later through
     * observeZipListing and showZipList; until then the overlay shows its loading state.
     */
    private fun loadCachedZip(zipUri: String, title: String?, origin: String?) {
        val acquiredZip = File(zipUri)
        Timber.tag(TAG)
            .d("[loadCachedZIPFile][window:" + mWindowId + "] ZIPView is null?: " + (mZIPView == null) + " size: " + acquiredZip.length())
        // Only the first line of the file is read, for the debug log. The view model is given the
        // path and origin through handleDownloadedZip.
        val content =
            BufferedReader(InputStreamReader(FileInputStream(acquiredZip))).use { it.readLine() }
        Timber.tag(TAG).d("[loadCachedZIPFile] string contents?: $content")
        addZIPViewer()
        mZIPView?.visibility = View.VISIBLE
        mZIPViewHolder?.visibility = View.VISIBLE
        mSwipeRefresh?.isEnabled = false
        mWindowId?.let { viewModel.handleDownloadedZip(it, zipUri, origin ?: "") }
    }

    /**
     * With a MIME type, Content-Type and Content-Disposition are sent as extra request headers.
     * NEW_URL_REQUEST and restored tabs use this to pass along a type they already know.
     */
    private fun loadUrl(newURL: String, mimeType: String? = null) {
        Timber.tag(TAG).d("[loadUrl] [window:" + mWindowId + "] mimeType: " + mimeType + " newURL: " + newURL)
        if (mimeType != null) {
            val extraHeaders: MutableMap<String, String> =
                LinkedHashMap()
            extraHeaders["Content-Type"] = mimeType
            extraHeaders["Content-Disposition"] = "attachment..."
            mOverscrollWebview?.loadUrl(newURL, extraHeaders)
        } else {
            mOverscrollWebview?.loadUrl(newURL)
        }
    }

    /**
     * Update this tab in the MainViewModel
     */
    private fun recordWindowState(url: String) {
        // Called from onPageStarted. The record holds only id, URL and the WebView's current
        // title, plus the saved WebView state added by saveWebState.
        val hsbData = BrowserTabData(
            mWindowId ?: "",
            url,
            mOverscrollWebview?.title ?: ""
        )
        saveWebState(hsbData)
        viewModel.updateTabData(hsbData)
    }

    /**
     * Checks with the DataModel to see if we should give permission for a webpage to use media
     * @param request - the permission request that we should handle based on the DM response
     */
    private fun handlePermissionRequest(request: PermissionRequest) {
        // The host falls back to the request_browser string, and then to an empty string when
        // there is no context.
        val permissionHost: String =
            request.origin.host ?: context?.getString(R.string.request_browser) ?: ""
        val permissionPath: String = request.origin.path ?: ""
        // When the policy allows media capture, the request is stored and the view model is asked
        // to prompt the user. The answer arrives as a window signal in handlePermissionResult;
        // otherwise the page is refused at once.
        if (BrowserUtils.canGrantMediaCapture(request, browsingPolicy)) {
            mLastPermissionRequest = request
            request.resources?.let { requested ->
                val resources = requested.mapNotNull {
                    when (it) {
                        PermissionRequest.RESOURCE_AUDIO_CAPTURE -> Manifest.permission.RECORD_AUDIO
                        PermissionRequest.RESOURCE_VIDEO_CAPTURE -> Manifest.permission.CAMERA
                        else -> null
                    }
                }
                // Random().nextInt(9999) gives a request id from 0 to 9998.
                mWindowId?.let { windowId ->
                    viewModel.setPermissionRequests(
                        PermissionRequestInfo(
                            windowId,
                            permissionHost,
                            permissionPath,
                            Random().nextInt(9999),
                            resources.toList(),
                            PermissionRequestInfo.Type.MEDIA
                        )
                    )
                }
            }
        } else {
            request.deny()
        }
    }

    /**
     * Asks the view model to check the url before it is redirected
     * @param newURL - url to check
     */
    private fun startAttachRedirect(newURL: String) {
        Timber.tag(TAG).d("Starting AttachRedirectTask with url = $newURL")
        // Without a window id, no MIME check is started and the navigation, already cancelled by
        // the caller, goes nowhere.
        mWindowId?.apply {
            viewModel.fetchMimeType(this, newURL)
        }

    }

    /**
     * Stores a preview and the current state of this window once the layout is ready.
     */
    private fun refreshWindowImage() {
        // Runs only after the first global layout, since before that the view has no size to draw
        // a preview from.
        Timber.tag(TAG).d("[refreshWindowImage] refreshImage for window: $mWindowId")
        if (mLayoutReady) {
            Timber.tag(TAG)
                .d("[refreshWindowImage] refreshImage for window: " + mWindowId + " about to post")
            // While a PDF is visible, the title and URL come from the tab record. The WebView
            // under the overlay still holds whatever page it last loaded.
            val currentTitle =
                if (mPDFView != null && mPDFView?.visibility == View.VISIBLE) {
                    mWindowData?.windowTitle
                } else {
                    mOverscrollWebview?.title
                }
            val currentUrl =
                if (mPDFView != null && mPDFView?.visibility == View.VISIBLE) {
                    mWindowData?.windowUrl
                } else {
                    mOverscrollWebview?.url
                }
            val currentMimeType = mWindowData?.mimeType
            // The new record copies MIME type, PDF flag and cache path, so a preview refresh keeps
            // the PDF state of the tab.
            val browsingData = BrowserTabData(
                mWindowId ?: "",
                currentUrl,
                currentTitle
            )
            browsingData.mimeType = currentMimeType
            browsingData.setIsShowingPDF(mWindowData?.isShowingPDF())
            browsingData.pdfCacheUri = mWindowData?.pdfCacheUri
            // The preview is drawn from whichever view is on top, the PDF or the WebView.
            if (mPDFView != null && mPDFView?.visibility == View.VISIBLE) {
                mPDFView?.apply { captureScreenshot(this) }
            } else {
                mOverscrollWebview?.apply { captureScreenshot(this) }
            }
            saveWebState(browsingData)
            viewModel.updateTabData(browsingData)
            mWindowId?.let {
                viewModel.refreshTabPage(
                    it,
                )
            }
        }
    }

    /**
     * Observers are bound to viewLifecycleOwner, so they stop with the view and are registered
     * again in the next onCreateView. LiveData then hands the latest value to each new observer,
     * which is why each event carries a flag marking it consumed.
     */
    private fun observeViewModel() {
        with(viewModel) {

            // Drives the progress bar with a show flag and a progress string that
            // updateProgressBar parses.
            getPermissionStateData().observe(viewLifecycleOwner) { winProgress ->
                updateProgressBar(winProgress.show, winProgress.message)
            }
            // A certificate chosen through KeyChain comes back here and answers the stored client
            // certificate request.
            getCertificateData().observe(viewLifecycleOwner) { resp ->
                resp?.apply { handleClientCertResponse(this) }
            }
            // The handled flag makes a chooser result reach the upload callback once, even after
            // the observer is registered again.
            fileChooserResult.observe(viewLifecycleOwner) { e ->
                if (e.handled != true) {
                    e.handled = true

                    e.uri?.let { uri ->
                        mUploadMessageCallback?.onReceiveValue(arrayOf(uri))
                    }
                }
            }
            // Answering null tells the WebView the file chooser was cancelled.
            fileChooserCancel.observe(viewLifecycleOwner) { e ->
                if (e.seen != true) {
                    e.seen = true

                    mUploadMessageCallback?.onReceiveValue(
                        null
                    )
                }
            }
            // Every tab observes the same prompts, and showPrompt's tag check keeps a prompt to a
            // single dialog.
            getInputDialogData().observe(viewLifecycleOwner) { prompt ->
                showPrompt(prompt, viewModel)
            }
            // Permission grants are activity-wide, so only the tab whose window id matches passes
            // the grant on.
            getPermissionGrantedData().observe(viewLifecycleOwner) { request ->
                if (request.windowId == mWindowId) {
                    postCompletePermissionRequest(request, SignalEvent(true))
                }
            }
            // Per-window streams are observed only if the view model knows this window. Otherwise
            // the tab gets no actions, progress, reload or ZIP events.
            mWindowId?.let { windowId ->
                if (hasWindow(windowId)) {
                    observeMimeTypes(windowId).observe(viewLifecycleOwner) { e ->
                        handleDownloadStrings(e)
                    }

                    observeReloadListener(windowId).observe(viewLifecycleOwner) { ev ->
                        if (!ev.isUsed) {
                            ev.isUsed = true

                            val mWebView = mOverscrollWebview
                            // A start-page reload is silent: updateProgress hides the bar for it.
                            mSilentLoad = ev.isShowStartPage

                            if (ev.isFlagClearHistory) {
                                if (mWebView?.url?.startsWith("file:///") == true) {
                                    mClearHistoryOnLoad = true
                                }
                            }
                            loadUrl(ev.startUrl, null)
                            mWebView?.clearHistory()
                        }
                    }
                    // Keeps mWindowData in step with the view model's copy of this tab.
                    observeTabUpdates(windowId).observe(viewLifecycleOwner) { win ->
                        mWindowData = win
                    }
                    observeProgress(windowId).observe(viewLifecycleOwner) { win ->
                        win?.apply { updateProgress(this) }
                    }
                    observeActionList(windowId)?.observe(viewLifecycleOwner) { winEvents ->
                        this@MainWebViewFragment.executeWebviewActions(winEvents)
                    }
                    observeWindowSignals(windowId)?.observe(viewLifecycleOwner) { result ->
                        this@MainWebViewFragment.handlePermissionResult(windowId, result)
                    }
                    observeZipListing(windowId).observe(viewLifecycleOwner) { zipContents ->
                        this@MainWebViewFragment.showZipList(zipContents)
                    }

                }

            }
        }
    }

    /**
     * Shows a prompt as InputDialogFragment, once: every tab observes the same prompts, so the
     * dialog is tagged with the prompt it shows. Posted, as a prompt that comes back after a
     * rotation arrives while the fragment manager is still restoring its fragments.
     */
    private fun showPrompt(prompt: PromptStream, handler: InputResponseHandler) {
        view?.post {
            val fm = activity?.supportFragmentManager ?: return@post
            // identityHashCode makes the tag unique per prompt object. A dialog already shown for
            // this prompt, or one the fragment manager restored, is found and not shown twice.
            val tag = InputDialogFragment.TAG + System.identityHashCode(prompt)
            if (!prompt.finished && fm.findFragmentByTag(tag) == null) {
                // showNow commits at once, so a second post for the same prompt already finds the
                // tag.
                InputDialogFragment(requireContext(), prompt, handler).showNow(fm, tag)
            }
        }
    }

    /**
     * Shows a page's alert, confirm or prompt (promptText set) as InputDialogFragment and answers
     * the page: OK confirms (with the typed text for a prompt), Cancel cancels.
     */
    private fun showJsDialog(message: String, result: JsResult, promptText: String?, withCancel: Boolean = true): Boolean {
        // A prompt gets one text field prefilled with promptText, a confirm gets OK and Cancel,
        // and an alert (withCancel false) gets OK only.
        val options = when {
            promptText != null -> listOf(PromptStream.PromptOption(JS_PROMPT_TEXT_TAG, promptText))
            withCancel -> listOf(
                PromptStream.PromptOption(JS_OK_TAG, "", R.string.buttonOK),
                PromptStream.PromptOption(JS_CANCEL_TAG, "", R.string.buttonCancel)
            )
            else -> listOf(PromptStream.PromptOption(JS_OK_TAG, "", R.string.buttonOK))
        }
        val type = if (promptText != null) PromptStream.PromptType.INPUT_DIALOG else PromptStream.PromptType.BUTTON_SELECT
        // The handler answers this JsResult directly, not through the view model.
        // JS_PROMPT_REQUEST_ID only tags the PromptStream.
        showPrompt(PromptStream(type, JS_PROMPT_REQUEST_ID, message = message, options = options), object : InputResponseHandler {
            override fun handleInputResponse(statusOk: Boolean, tag: Int, tagMap: ArrayMap<String, Any>?) {
                when {
                    // Dismissing the dialog (statusOk false) and choosing Cancel both cancel, so
                    // the page's confirm() returns false and prompt() returns null.
                    !statusOk || tagMap?.containsKey(JS_CANCEL_TAG) == true -> result.cancel()
                    // JsPromptResult is tested before the plain confirm because it is also a
                    // JsResult. A missing text entry confirms with an empty string.
                    result is JsPromptResult -> result.confirm(tagMap?.get(JS_PROMPT_TEXT_TAG) as String? ?: "")
                    else -> result.confirm()
                }
            }
        })
        // Returning true tells the WebView the app will answer the result, so the page stays
        // blocked until the handler runs.
        return true
    }

    /**
     * Remove and purge all resources associated with this webview
     */
    private fun releaseWebView() {
        mWebViewHolder?.removeView(mOverscrollWebview)

        // Both JavaScript bridges, "hsbjsi" and "HSB", are detached, and the interface is
        // released, before the WebView is destroyed.
        jsInterface?.release()
        jsInterface = null
        mOverscrollWebview?.removeJavascriptInterface("hsbjsi")
        mOverscrollWebview?.removeJavascriptInterface("HSB")

        if (layoutListener != null) {
            mOverscrollWebview?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
            layoutListener = null
        }
        downloadListener?.release()
        downloadListener = null

        mWebSettings = null

        // Default clients replace this fragment's clients, so callbacks fired while loading
        // about:blank or during destruction no longer reach the fragment.
        mOverscrollWebview?.apply {
            stopLoading()
            webViewClient = WebViewClient()
            webChromeClient = WebChromeClient()
            clearHistory()
            clearCache(false)
            loadUrl("about:blank")
            onPause()
            // The WebView is taken out of its parent before destroy, as WebView.destroy expects
            // the view to have left the view system.
            parent?.let {
                if (it is ViewGroup) {
                    it.removeView(this)
                }
            }
            removeAllViews()
            setDownloadListener(null)
            setOnLongClickListener(null)
            destroy()
        }
        // A null WebView is what executeWebviewActions treats as a crashed tab, and it rebuilds
        // one through showCrashPage.
        mOverscrollWebview = null

        // The swipe listeners read mOverscrollWebview, so they are detached along with it.
        mSwipeRefresh?.setOnRefreshListener(null)
        mSwipeRefresh?.setOnChildScrollUpCallback(null)

        removePDFViewer()
        removeErrorLayout()
    }

    /**
     * Only detaches the view; mCustomErrorLay keeps its reference. Removing a view that is not a
     * child does nothing, so repeated calls are harmless.
     */
    private fun removeErrorLayout() {
        if (mCustomErrorLay != null) {
            mWebViewHolder?.removeView(mCustomErrorLay)
        }
    }

    /**
     * Nulling mPDFView is what loadPdfFromCache and BACK_BUTTON_REQUEST test to tell whether a PDF
     * is shown.
     */
    private fun removePDFViewer() {
        if (mPDFViewHolder != null) {
            mPDFViewHolder?.removeView(mPDFView)
            mPDFView = null
            mWebViewHolder?.removeView(mPDFViewHolder)
        }
    }

    /**
     * Nulling mZIPView lets loadZipFromCache reopen the archive and makes BACK_BUTTON_REQUEST fall
     * through to the WebView.
     */
    private fun removeZIPViewer() {
        if (mZIPViewHolder != null) {
            mZIPViewHolder?.removeView(mZIPView)
            mZIPView = null
            mWebViewHolder?.removeView(mZIPViewHolder)
        }
    }

    /**
     * Swipe refresh and the crash view's reload button both come here. The reload is queued as a
     * RELOAD_REQUEST action list for this window rather than called on the WebView, and that list
     * is handled in executeWebviewActions.
     */
    private fun reloadPage() {
        removeErrorLayout()
        mWindowId?.let {
            viewModel.setWindowActionList(
                it,
                ActionList(
                    mutableListOf(
                        ActionItem(
                            ActionItem.Type.RELOAD_REQUEST,
                        )
                    )
                )
            )
        }
    }

    /**
     * Reopens the cached PDF only when the tab says a PDF is showing, a cache path exists and no
     * PDF view is up. A reload while the PDF is visible therefore changes nothing.
     */
    private fun loadPdfFromCache() {
        val win = mWindowData
        if (win != null && mPDFView == null && win.isShowingPDF() == true) {
            if (!win.pdfCacheUri.isNullOrEmpty()
                && (mWindowData?.isShowingPDF() == true)
            ) {
                mWindowData?.pdfCacheUri?.apply {
                    loadCachedPdf(this, mWindowData?.windowTitle)
                }
            }
        }
    }

    /**
     * Rebuilds a WebView after showCrashedPage released it. The crash view's listeners are
     * cleared, every child of the holder is removed, and a fresh WebView layout is inflated,
     * configured and added before initWebView loads the tab again.
     */
    private fun showCrashPage() {

        if (mCrashedView != null) {
            mCrashedView?.findViewById<Button>(R.id.reload_button)?.setOnClickListener(null)
            mCrashedView?.setOnClickListener(null)
            mWebViewHolder?.removeView(mCrashedView)
        }
        mWebViewHolder?.removeAllViews()
        mWebViewHolder?.apply {
            val view: View = LayoutInflater.from(context).inflate(
                R.layout.view_standard_webview,
                mWebViewHolder,
                false
            )
            mOverscrollWebview = view.findViewById(R.id.fragmentWebView)
            mOverscrollWebview?.apply { configureWebView(this) }
            mWebViewHolder?.addView(view)
            initWebView()
            try {
                // The tab record gets the crash subtext and title strings, and the preview is
                // taken from the new layout.
                val hsbData = BrowserTabData(
                    mWindowId ?: "",
                    getString(R.string.page_crash_subtext),
                    getString(R.string.page_crash_title)
                )
                captureScreenshot(view)
                viewModel.updateTabData(hsbData)
            } catch (e: Exception) {
                Timber.tag(TAG).e("Failed to create tab ", e)
            }
        }
    }

    /**
     * Same rule as loadPdfFromCache: the archive is reopened only when the tab shows a ZIP, has a
     * cached file path and no ZIP list is up. The origin saved with the cache is passed along.
     */
    private fun loadZipFromCache() {
        val win = mWindowData
        if (win != null && mZIPView == null && win.isShowingZIP() == true) {
            if (win.zipCacheData
                    ?.filePath
                    .isNullOrEmpty().not() && (mWindowData?.isShowingZIP() == true)
            ) {
                mWindowData?.zipCacheData?.apply {
                    filePath?.let { loadCachedZip(it, mWindowData?.windowTitle, origin) }
                }
            }
        }
    }

    private fun saveWebState(hsbWindowData: BrowserTabData) {
        mOverscrollWebview?.let {
            try {
                // lets make sure we back up the state of this window in case it's destroyed
                val newState = Bundle()
                it.saveState(newState)
                // The Bundle is encoded to a string so it can travel in BrowserTabData. A state
                // too large for a transaction leaves webviewState null, and initWebView then loads
                // the tab by URL instead.
                hsbWindowData.webviewState = BundleUtils.encode(newState)
                newState.clear()
            } catch (e: TransactionTooLargeException) {
                hsbWindowData.webviewState = null
            }
        }
    }

    /**
     * Hands the received favicon of the current tab to the view model
     */
    private fun cacheFavicon(bitmap: Bitmap) {
        // Empty bitmaps with a byteCount of 0 are skipped.
        if (bitmap.byteCount > 0) {
            mWindowData?.let {
                viewModel.updateTabBitmap(bitmap, it)
            }
        }
    }

    private fun updateProgressBar(show: Boolean, progress: String?) {
        mProgressBar?.apply {
            // Progress arrives as a numeric string; for example, "45" sets the bar to 45.
            // INVISIBLE keeps the bar's layout space when it is hidden.
            setProgress((progress ?: "").toInt())
        }
        mProgressBar?.apply {
            if (show) {
                visibility = View.VISIBLE
            } else {
                visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Handle the result of a URL pre-open check to see if we should open the file in the browser
     */
    private fun handleDownloadStrings(ev: MimeTypeList) {
        // Handles the MIME check that the blacklist branch of handleOverrideUrlLoading starts.
        // values[0] is the URL and values[1] its MIME type, and the handled flag runs each event
        // once.
        if (ev.handled == true) {
            return
        }
        ev.handled = true

        var url: String = ev.values[0]
        val mimeType: String = ev.values[1]
        // Images get a small centred HTML page. loadData with a null encoding reads the data as
        // percent-encoded, so '100%25' becomes 100%. The page's data URL also starts with the
        // prefix onPageFinished checks for the image viewer.
        if (Regex("image/.*$").matches(mimeType)) {
            Timber.tag(TAG).d("Show image. url=$url")
            var html = ""
            html += "<title>Image Viewer</title>"
            html += "<table width='100%25' height='100%25'>"
            html += "<tr>"
            html += "<td align='center' valign='middle'>"
            // The URL is escaped because it is placed inside a single-quoted HTML attribute.
            html += "<img src='" + escapeHtmlAttribute(url) + "' />"
            html += "</td>"
            html += "</tr>"
            html += "</table>"
            mOverscrollWebview?.loadData(html, "text/html", null)
        } else if (Regex("application/zip").matches(mimeType)) {
            Timber.tag(TAG)
                .d("[HSBDownloadListener] ZIP Download [$mWindowId] Start newURL = $url")
            val originUrl = url.subSequence(0, url.lastIndexOf("/")).toString()
            mWindowId?.let {

                val extraHeaders: MutableMap<String, String> =
                    hsbCoreData.getHeaders(originUrl)?.toMutableMap() ?: LinkedHashMap()

                val cookies: String? = CookieManager.getInstance().getCookie(url)
                Timber.tag(TAG)
                    .d("[HSBDownloadListener] ZIP Download [" + mWindowId + "] cookies present: " + (cookies != null))
                // Cookies for the URL are added, and the credentials' user agent is used when no
                // stored header sets one, so the download matches the page's session.
                if (cookies != null) {
                    extraHeaders.put("cookie", cookies)
                }
                if (!extraHeaders.containsKey("User-Agent")) {
                    extraHeaders["User-Agent"] = credentials.readUserAgent()
                }
                // Only http and https URLs are handed to the view model for download.
                if (url.isNotEmpty() && (url.startsWith("http"))) {
                    viewModel.openDownloadedFile(url, it, extraHeaders)
                }
            }
        } else {
            // Any other type is shown through the docs.google.com embedded viewer, with the
            // original URL encoded as its url query parameter.
            try {

                url = "https://docs.google.com/viewer?embedded=true&url=" +
                        URLEncoder.encode(url, "utf-8")

            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

            Timber.tag(TAG).d("[handleAttachRedirectTask] [" + mWindowId + "] Redirect to Google View. newURL=" + url)
            loadUrl(url, null)
        }
    }

    /**
     * & is replaced first so the entities added by later replacements are not escaped again. For
     * example, a'b&c becomes a&apos;b&amp;c.
     */
    private fun escapeHtmlAttribute(value: String): String =
        value.replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
            .replace("'", "&apos;")
            .replace("\"", "&quot;")

    private fun showErrorPage(errTitle: String, errDetail: String?) {
        // A new error layout is laid over the WebView. The title shows "title (code)" as built by
        // SHOW_ERROR_PAGE, and the detail text comes from the action's value.
        showErrorLayout()
        mErrorTitle?.text = errTitle
        mErrorContent?.text = errDetail
    }

    /**
     * Called when the renderer process is gone. The WebView is destroyed and replaced with a crash
     * view whose reload button calls reloadPage. When that action list reaches
     * executeWebviewActions, the missing WebView makes it call showCrashPage.
     */
    private fun showCrashedPage(errorDetail: String?) {
        releaseWebView()

        mWebViewHolder?.apply {
            val inflater = LayoutInflater.from(context)
            mCrashedView = inflater.inflate(
                R.layout.view_crashed_webview, mWebViewHolder,
                false
            )
            mCrashedView?.apply {
                if (errorDetail != null) findViewById<TextView>(R.id.error_detail_text)?.let {
                    it.text = errorDetail
                }
            }
            mCrashedView?.apply {
                findViewById<Button>(R.id.reload_button)?.let {
                    it.setOnClickListener { reloadPage() }
                }
            }
            mCrashedView?.findViewById<TextView>(R.id.error_subtext)?.visibility = View.VISIBLE
            mWebViewHolder?.addView(mCrashedView)
            try {
                // The tab record points at the policy start URL with the crash title, and its
                // preview shows the crash view.
                val hsbData = BrowserTabData(
                    mWindowId ?: "",
                    browsingPolicy.entryList?.startUrl ?: "",
                    getString(R.string.page_crash_title)
                )
                viewModel.updateTabData(hsbData)
                mCrashedView?.apply {
                    captureScreenshot(this)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Runs once per signal, guarded by the seen flag. Location answers go to the stored
     * geolocation callback; any other type answers the stored media request.
     */
    private fun handlePermissionResult(id: String, result: SignalEvent) {
        if (result.seen == false) {
            result.seen = true

            val requestInfo = viewModel.getPermissionRequest(id)
            // Without stored request info, the type defaults to MEDIA and the origin to an empty
            // string.
            val requestType = requestInfo?.type ?: PermissionRequestInfo.Type.MEDIA
            val origin = requestInfo?.origin ?: ""
            when (requestType) {
                PermissionRequestInfo.Type.LOCATION -> {
                    // retain is false, so the geolocation answer is not remembered for the origin.
                    mGeoCallback?.invoke(origin, result.data, false)
                }
                else -> {
                    mLastPermissionRequest?.apply {
                        // A grant allows every resource the page asked for; a refusal denies the
                        // whole request.
                        if (result.data) grant(resources) else deny()
                    }
                }
            }
        }
    }

    private fun showZipList(zipContents: ZipListing) {
        Timber.tag(TAG)
            .d("[loadCachedZIPFile][window:" + mWindowId + "] ZIPView is visible?: " + (mZIPView?.visibility == View.VISIBLE) + " ")
        // Listings are ignored unless the ZIP overlay is visible, for example after the user
        // closed it. A failed listing removes the overlay.
        if (mZIPView?.visibility == View.VISIBLE) {
            if (zipContents.success) {
                mZIPViewHolder?.findViewById<TextView>(R.id.loading_text)?.visibility = View.GONE
                // toZipEntryList turns the listing's entries into adapter rows, and the listing's
                // title replaces the loading header.
                mZIPView?.adapter = ZipListAdapter(toZipEntryList(zipContents.entries))
                mZIPViewHolder?.findViewById<TextView>(R.id.zip_title)?.text = zipContents.title
                mWindowData?.apply {
                    viewModel.updateTabData(this)
                }
            } else {
                removeZIPViewer()
            }
        }
    }

    private fun onReceivedBitmap(icon: Bitmap) {
        // The favicon is handed on first, then the tab record is saved and its page refreshed in
        // the view model.
        cacheFavicon(icon)
        mWindowData?.apply {
            viewModel.updateTabData(this)
            mWindowId?.apply {
                viewModel.refreshTabPage(this)
            }
        }
    }

    private fun showErrorLayout() {
        mWebViewHolder?.apply {

            // Inflates a new error layout on each call and adds it over the WebView. The title and
            // content views are taken from this newest layout, and removeErrorLayout detaches this
            // one.
            val view: View = LayoutInflater.from(context).inflate(
                R.layout.view_error_webview, mWebViewHolder,
                false
            )
            mCustomErrorLay = view as RelativeLayout

            mCustomErrorLay?.apply {
                mErrorTitle = findViewById(R.id.error_title)
                mErrorContent = findViewById(R.id.error_content)
                mWebViewHolder?.addView(this)
            }

            try {
                mCustomErrorLay?.apply {
                    captureScreenshot(this)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Inflates a PDF holder into mWebViewHolder and takes a preview. Without a holder nothing is
     * added and mPDFView stays as it was.
     */
    private fun addPDFViewer() {
        mWebViewHolder?.apply {

            val view: View = LayoutInflater.from(context).inflate(
                R.layout.view_pdf_webview, mWebViewHolder,
                false
            )
            mPDFViewHolder = view as FrameLayout

            mPDFViewHolder?.apply {
                mPDFView = findViewById(R.id.pdf_view)
                mWebViewHolder?.addView(this)
            }

            try {
                mPDFViewHolder?.apply {
                    captureScreenshot(this)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun addZIPViewer() {

        // Any ZIP overlay already present is removed first, so a single listing is shown.
        mZIPViewHolder?.apply { removeZIPViewer() }

        mWebViewHolder?.let { holder ->

            val view: View = LayoutInflater.from(holder.context).inflate(
                R.layout.view_zip_listview, mWebViewHolder,
                false
            )
            mZIPViewHolder = view as FrameLayout

            mZIPViewHolder?.apply {
                Timber.tag(TAG).d("[addZIPViewer] adding zipHolder to webview!")
                closeZIPBut = findViewById(R.id.close_zip_button)

                // Closing the overlay also cancels the download for this window, so a listing
                // still in progress is not shown later.
                closeZIPBut?.setOnClickListener {
                    viewModel.cancelDownload(mWindowId)
                    removeZIPViewer()
                }
                mZIPView = findViewById(R.id.zip_list_view)
                val layoutManager = LinearLayoutManager(
                    context, LinearLayoutManager.VERTICAL, false
                )
                mZIPView?.layoutManager = layoutManager
                holder.addView(this)
            } ?: run {
                Timber.tag(TAG).d("[addZIPViewer] zipHolder is null!")
            }

            try {
                mZIPViewHolder?.apply {
                    captureScreenshot(this)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Draws a quarter scaled preview of the view and hands it to the view model
     */
    private fun captureScreenshot(view: View) {
        mWindowData?.let { windowData ->
            val webviewWidth = view.width / 4
            var trimHeight = view.height / 4
            val widthUnit = webviewWidth / 3
            var trimWidth = widthUnit * 3
            val maxHeight = widthUnit * 2
            // A view narrower or shorter than 4 pixels gives a zero size, which
            // Bitmap.createBitmap would refuse, so only a log entry is written.
            if (webviewWidth >= 1 && trimHeight >= 1) {
                // keep a 3:2 ratio
                if (maxHeight > trimHeight) {
                    trimWidth = trimHeight * 3 / 2
                } else {
                    trimHeight = maxHeight
                }
                val bitmap = Bitmap.createBitmap(trimWidth, trimHeight, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                // The canvas is scaled by 0.25, so the whole view is drawn at quarter size and the
                // bitmap keeps its top-left 3:2 area.
                canvas.scale(0.25f, 0.25f)
                try {
                    view.draw(canvas)
                    Timber.tag(TAG).d("[updateScreenshot] caching for " + windowData.windowId)
                    viewModel.cacheBitmap(bitmap, windowData)
                } catch (e: NullPointerException) {
                } catch (e: IllegalArgumentException) {
                    var message = ""
                    message += "Bitmap width: " + bitmap.width + "\n"
                    message += "Bitmap height: " + bitmap.height + "\n"
                    message += "Trim width: " + trimWidth + "\n"
                    message += "Trim height: " + trimHeight + "\n"
                    Timber.tag(TAG).i(message)
                } catch (e: Exception) {
                    Timber.tag(TAG).e("[updateScreenshot] Failed to capture webview preview. ", e)
                }
            } else {
                var message =
                    "Webview had invalid dimensions which resulted in an invalid bitmap. Webview width: " + webviewWidth + "\n"
                message += "Webview height: " + trimHeight + "\n"
                message += "Trim width: " + trimWidth + "\n"
                message += "Trim height: " + maxHeight + "\n"
                Timber.tag(TAG).i(message)
            }
        }
    }

    /**
     * Runs the queued webview actions once
     * @param actionList -
     */
    private fun executeWebviewActions(actionList: ActionList) {
        // Each list runs once, guarded by handled, because LiveData hands the last list to every
        // new observer.
        if (actionList.handled) {
            return
        }
        actionList.handled = true

        actionList.apply {
            // No WebView but a holder means the tab crashed and was released, so a new WebView is
            // built before the actions run.
            if (mOverscrollWebview == null && mWebViewHolder != null) {
                showCrashPage()
            }
            this.list.forEach { item ->
                val requestType = item.type
                val newURL = item.value
                val errorTitle = item.errorTitle
                val errorCode = item.errorCode
                val mime = item.mimeType
                val fileTitle = item.description
                val progress = item.progress

                when (requestType) {
                    // Back closes the PDF overlay first, then the ZIP overlay, and only then goes
                    // back in the WebView history. Each overlay close turns swipe refresh back on.
                    ActionItem.Type.BACK_BUTTON_REQUEST -> {
                        if (mPDFView != null && mPDFView?.visibility == View.VISIBLE) {
                            mPDFView?.apply {
                                visibility = View.GONE
                            }
                            mPDFViewHolder?.visibility = View.GONE
                            removePDFViewer()
                            mSwipeRefresh?.apply { isEnabled = true }
                        } else if (mZIPView != null && mZIPView?.visibility == View.VISIBLE) {
                            mZIPView?.apply {
                                visibility = View.GONE
                            }
                            mZIPViewHolder?.visibility = View.GONE
                            removeZIPViewer()
                            mSwipeRefresh?.apply { isEnabled = true }
                        } else {
                            mOverscrollWebview?.goBack()
                        }
                    }

                    ActionItem.Type.FORWARD_BUTTON_REQUEST -> {
                        mOverscrollWebview?.goForward()
                    }
                    ActionItem.Type.RELOAD_REQUEST -> {
                        mOverscrollWebview?.copyBackForwardList()?.currentItem?.apply {
                            if (url?.startsWith("file:///") == false) {
                                Timber.tag(TAG)
                                    .d("[executeWebviewActions] [window:" + mWindowId + "] Start reload request")
                                mOverscrollWebview?.reload()
                            } else if (mWindowData?.isShowingPDF() == true) {
                                loadPdfFromCache()
                            } else if (mWindowData?.isShowingZIP() == true) {
                                loadZipFromCache()
                            } else {
                                Timber.tag(TAG)
                                    .d("Reload file request received, but no file present.")
                            }
                        }
                    }
                    ActionItem.Type.NEW_URL_REQUEST -> {
                        if (newURL != null) {
                            Timber.tag(TAG).d(
                                "[executeWebviewActions] [window:" + mWindowId + "] mime: " + mime + " Start newURL = " + newURL
                            )
                            // apply returns mime, so run only executes when mime is null.
                            mime?.apply {
                                loadUrl(newURL, mime)
                            } ?: run {
                                loadUrl(newURL, null)
                            }
                        }
                    }
                    ActionItem.Type.CLEAR_HISTORY_REQUEST -> {
                        Timber.tag(TAG)
                            .d("[executeWebviewActions] [window:" + mWindowId + "] clearHistory()")
                        mOverscrollWebview?.clearHistory()
                    }
                    ActionItem.Type.EXECUTE_JAVASCRIPT -> {
                        if (newURL != null) {
                            Timber.tag(TAG).d("[executeWebviewActions] executing javascript")
                            // Here the value holds JavaScript source rather than a URL, and the
                            // result is not read.
                            mOverscrollWebview?.evaluateJavascript(newURL, null)
                        }
                    }
                    ActionItem.Type.LOAD_PDF_FILE -> {
                        Timber.tag(TAG)
                            .d("[executeWebviewActions] [window:" + mWindowId + "] loadCachedPDFFile()")
                        if (newURL != null) {
                            Timber.tag(TAG)
                                .d("[executeWebviewActions] [window:" + mWindowId + "] file:" + newURL)
                            loadCachedPdf(newURL, fileTitle)

                        }
                    }

                    ActionItem.Type.CLOSE_PDF_FILE -> {
                        removePDFViewer()
                    }
                    ActionItem.Type.LOADING_ZIP_FILE -> {
                        addZIPViewer()

                    }
                    ActionItem.Type.LOAD_ZIP_FILE -> {
                        Timber.tag(TAG)
                            .d("[executeWebviewActions] [window:" + mWindowId + "] loadCachedZipFile()")
                        if (newURL != null) {
                            // The origin is the domain of the URL the archive was downloaded from,
                            // or an empty string.
                            val domain: String? = mWindowData?.zipCacheData?.url?.let { URIParser.getDomain(it) }

                            val origin = mWindowData?.zipCacheData?.url?.let { URIParser.getDomain(it) } ?: ""
                            Timber.tag(TAG).d("[executeWebviewActions] domain: $origin url: $domain")
                            loadCachedZip(newURL, fileTitle, origin)
                        }
                    }

                    ActionItem.Type.CLOSE_ZIP_FILE -> {
                        viewModel.cancelDownload(mWindowId)
                        removeZIPViewer()
                    }
                    ActionItem.Type.RELOAD_PDF_WITH_PASSWORD -> {
                        mPdfLoadTask?.apply {
                            // The value carries the password typed for the PDF, and the stored
                            // configurator loads the file again with it.
                            password(newURL)
                            load()
                        }

                    }
                    ActionItem.Type.SHOW_ERROR_PAGE -> {
                        mSwipeRefresh?.apply {
                            isEnabled = false
                        }
                        // The title shows the code in brackets; for example, title "Not Found" and
                        // code 404 give "Not Found (404)".
                        showErrorPage("$errorTitle ($errorCode)", newURL)
                    }
                    ActionItem.Type.SHOW_PROGRESS -> {
                        progress?.apply {
                            // Progress is a fraction; for example, 0.426 becomes 42.6 and rounds
                            // to 43.
                            val totalProgress = toDouble()
                            Timber.tag(TAG)
                                .d("[executeWebviewActions] (window:" + mWindowId + ") progress: " + totalProgress)
                            updateProgress((totalProgress * 100.0).roundToInt())
                        }
                    }
                    else -> {
                    }
                }
            }
        }

    }

    /**
     * Answers the request stored by onReceivedClientCertRequest. A cancelled response calls
     * ignore, which does not remember the choice, so the host can ask again. Otherwise the request
     * proceeds with the chosen key and chain, and with no stored request the response is dropped.
     */
    private fun handleClientCertResponse(resp: ClientCertResponse) {
        mClientCertRequest?.also { request ->
            if (resp.cancelled == true) {
                request.ignore()
            } else {
                val privateKey = resp.privateKey
                request.proceed(privateKey, resp.certChain)
            }
        }

    }

    /**
     * Decides the first load of the WebView in this order. A first window with no URL gets the
     * policy start page. Otherwise saved WebView state is restored, and failing that the argument
     * URL, the app start page or the tab's URL is loaded. The swipe callbacks and a cached PDF are
     * then set up.
     */
    private fun initWebView() {
        mNewPageURL = arguments?.getString(KEY_URL)
        Timber.tag(TAG)
            .d("[initWebView] [window:" + mWindowId + "] mNewPageURL = " + mNewPageURL)
        mOverscrollWebview?.clearFormData()

        if (mFirstWindow && mNewPageURL.isNullOrEmpty() && mWindowData?.windowUrl.isNullOrEmpty()) {
            try {

                val replaceWith: String = browsingPolicy.entryList?.startUrl
                    ?: ""

                // The start page is skipped when the preference "pref_skip_start_page" is "1" or
                // the policy has no start URL; the WebView then stays empty.
                if (PreferencesManager.getInstance()?.getString("pref_skip_start_page") != "1"
                    && replaceWith.isNotEmpty()
                ) {
                    Timber.tag(TAG)
                        .d("[initWebView] [window:" + mWindowId + "] Start Load newURL = $replaceWith")
                    loadUrl(replaceWith, null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // State in the tab record wins over the state passed in the arguments. A decode error
            // in either counts as no state.
            val state: Bundle? = if (!mWindowData?.webviewState.isNullOrBlank()) {
                Timber.tag(TAG)
                    .d("[initWebView] [window:" + mWindowId + "] Restoring from passed in cache")
                try {
                    val content = Bundle()
                    BundleUtils.decodeInto(content, mWindowData?.webviewState!!)
                    content
                } catch (e: Exception) {
                    Timber.tag(TAG)
                        .e("Failed to load browser state!")
                    null
                }
            } else if (!mWindowState.isNullOrBlank()) {
                Timber.tag(TAG)
                    .d("[initWebView] [window:" + mWindowId + "] Restoring from local cache")
                try {
                    val content = Bundle()
                    BundleUtils.decodeInto(content, mWindowState!!)
                    content
                } catch (e: Exception) {
                    Timber.tag(TAG)
                        .e("Failed to load browser state!")
                    null
                }
            } else {
                Timber.tag(TAG)
                    .d("[initWebView] [window:" + mWindowId + "] no cache")
                null
            }
            if (state != null && !state.isEmpty) {
                try {
                    mOverscrollWebview?.restoreState(state)
                    mOverscrollWebview?.apply {
                        val cookies = CookieManager.getInstance().getCookie(url)
                        Timber.tag(TAG)
                            .d("[HSBDownloadListener] Restoring cookies present: " + (cookies != null))
                        // Cookies for the restored URL are written into document.cookie, escaped
                        // for a double-quoted JavaScript string. The back and forward flags are
                        // then read from the restored history.
                        evaluateJavascript("document.cookie = \"${JsEscaper.escape(cookies ?: "")}\"", null)
                        mWindowId?.let {
                            viewModel.setCanGoBack(
                                it,
                                canGoBack()
                            )
                            viewModel.setCanGoForward(
                                it,
                                canGoForward()
                            )
                        }
                    }
                } catch (e: TransactionTooLargeException) {
                    // Restoring can fail on a too-large state; the tab then falls back to the same
                    // URL chain used when no state exists.
                    if (!mNewPageURL.isNullOrEmpty()) {
                        mNewPageURL?.let { loadUrl(it, null) }
                    } else if (mWindowData?.windowUrl.isNullOrBlank()) {

                        val replaceWith: String = context?.getString(R.string.startpage_url) ?: ""

                        loadUrl(replaceWith, null)
                    } else {
                        mWindowData?.windowUrl?.let {
                            loadUrl(
                                it,
                                mWindowData?.mimeType
                            )
                        }
                    }
                }
            } else {
                // The argument URL comes first. With none, an empty tab URL opens the app start
                // page; otherwise the tab's URL is loaded with its MIME type.
                if (!mNewPageURL.isNullOrEmpty()) {
                    mNewPageURL?.let { loadUrl(it, null) }
                } else if (mWindowData?.windowUrl.isNullOrBlank()) {

                    val replaceWith: String = context?.getString(R.string.startpage_url) ?: ""

                    loadUrl(replaceWith, null)
                } else {
                    mWindowData?.windowUrl?.let {
                        loadUrl(
                            it,
                            mWindowData?.mimeType
                        )
                    }
                }
            }
        }
        mSwipeRefresh?.apply {
            // The refresh spinner is stopped at once, because the reload itself is queued through
            // reloadPage.
            setOnRefreshListener {
                reloadPage()
                mSwipeRefresh?.isRefreshing = false
            }
        }
        mSwipeRefresh?.apply {
            // Returning true means the child can still scroll up, which keeps swipe refresh from
            // starting. That is the case while the WebView is overscrolled or scrolled more than
            // 10 pixels down.
            setOnChildScrollUpCallback { _, _ ->
                return@setOnChildScrollUpCallback (mOverscrollWebview != null && mOverscrollWebview?.isOverscrolled() == true) || (mOverscrollWebview?.scrollY
                    ?: 0) > 10
            }
        }
        Timber.tag(TAG)
            .d("[initWebView] [window:" + mWindowId + "] isShowingPDF = " + mWindowData?.isShowingPDF() + " cacheUri: " + mWindowData?.pdfCacheUri)
        //If a PDF exists on disk load it
        if (mWindowData?.isShowingPDF() == true) {
            mWindowData?.pdfCacheUri?.apply {
                loadCachedPdf(this, mWindowData?.windowTitle)
            }
        }
    }

    /**
     * Sets up the settings, clients and listeners of the given webview
     */
    private fun configureWebView(webview: OverscrollWebview) {
        mOverscrollWebview?.settings?.apply {
            builtInZoomControls = true
            displayZoomControls = false
            setGeolocationEnabled(true)
        }

        // Third-party cookies are accepted for this WebView, so embedded logins keep their
        // sessions.
        CookieHelper.getCookieManager()?.setAcceptThirdPartyCookies(mOverscrollWebview, true)

        //clear any previous listeners
        if (layoutListener != null) {
            webview.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
            layoutListener = null
        }
        //set a layout listener
        layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {

            override fun onGlobalLayout() {
                mLayoutReady = true
                mOverscrollWebview?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            }
        }
        mOverscrollWebview?.apply {
            viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)
        }
        mOverscrollWebview?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        mOverscrollWebview?.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        mOverscrollWebview?.setBackgroundColor(Color.WHITE)
        // Arms the one-time white background reset in onPageFinished.
        mWebViewReady = true

        mWebSettings = mOverscrollWebview?.settings
        mWebSettings?.apply {
            useWideViewPort = true
            builtInZoomControls = true
            javaScriptEnabled = true
            allowFileAccess = true
            domStorageEnabled = true
        }
        // The empty origin is used for this first user agent setup. handleOverrideUrlLoading calls
        // setupUserAgent again per navigation with an origin.
        WebViewHelper.setupUserAgent(
            mOverscrollWebview?.context?.applicationContext,
            mOverscrollWebview as WebView, "", credentials, hsbCoreData
        )
        //register default methods from the DM for this webview
        jsInterface =
            HsbJavascriptInterface(mOverscrollWebview?.context, credentials,
                object : HsbJavascriptInterface.Callback {

                    override fun onFormCaptureChanged(enabled: Boolean) {
                        mFormPostPending = enabled
                    }

                    override fun onServiceInfo(displayValue: String, logoUrl: String, servicePath: String) {
                        viewModel.updateServiceInfo(displayValue, logoUrl, servicePath)
                    }

                    override fun onFavicon(faviconData: String?) {
                        faviconData?.let {
                            mWindowId?.let { windowId ->
                                viewModel.updateFavicon(faviconData, windowId)
                            }
                        }
                    }

                    override fun onFormData(username: String?, password: String?, path: String?) {
                        viewModel.storeFormData(username, password, path)
                    }

                    override fun onPdfBlob(base64Data: String) {
                        mWindowId?.let { windowId -> viewModel.cachePdfBlob(base64Data, windowId) }
                    }

                })
        mOverscrollWebview?.addJavascriptInterface(jsInterface!!, "hsbjsi")
        // The "HSB" login bridge is not added here. handleOverrideUrlLoading adds it only for
        // hosts that pass checkUrlCertEnabled and removes it at the start of every navigation
        // check.
        loginInterface =
            LoginJavascriptInterface(mOverscrollWebview?.context, object : LoginJavascriptInterface.Callback {
                override fun onLoginRequired() {
                    Timber.tag(TAG).d("[loginRequired] Web page has requested HSB login")
                    viewModel.skipLoginCallback()
                }
            })

        mOverscrollWebview?.clearFormData()
        mOverscrollWebview?.webChromeClient = object : WebChromeClient() {

            override fun onConsoleMessage(cm: ConsoleMessage): Boolean {
                Timber.tag(TAG)
                    .d(
                        "[jsConsole] " + cm.message() + " -- From line "
                                + cm.lineNumber() + " of "
                                + cm.sourceId()
                    )
                // Returning true marks the console message as handled after it is logged.
                return true
            }

            override fun onGeolocationPermissionsShowPrompt(
                origin: String?,
                callback: GeolocationPermissions.Callback?
            ) {

                // The callback is stored before the policy check. An allowed origin becomes a
                // LOCATION permission signal for the user to answer, and a disallowed one is
                // refused at once without being remembered.
                mGeoCallback = callback
                callback?.also {
                    mWindowId?.let { windowId ->
                        val request = PermissionRequestInfo(
                            windowId,
                            origin?.let { URIParser.getDomain(it) } ?: "",
                            origin,
                            Random().nextInt(9999),
                            listOf(
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                            ),
                            PermissionRequestInfo.Type.LOCATION
                        )
                        if (BrowserUtils.hasLocationPermission(request, browsingPolicy)) {
                            viewModel.postPermissionSignal(request)
                        } else {
                            it.invoke(origin, false, false)
                        }
                    }
                }
            }

            override fun onJsAlert(
                view: WebView,
                url: String,
                message: String,
                result: JsResult
            ): Boolean {
                Timber.tag(TAG).d("onJsAlert is called")
                // Messages with the credential marker are logged as "[credentials]" so the values
                // never reach the log.
                Timber.tag(TAG).d(
                    "onJsAlert is called, message was: " +
                            if (message.contains("@@HSBJSALERT@@")) "[credentials]" else message
                )
                var bReturn = true
                //retrieve user, pw from javascript alert()
                if (message.contains("@@HSBJSALERT@@")) {
                    try {
                        val arrUserPass: Array<String> =
                            Regex("@@HSBJSALERT@@").split(message, 2)
                                .toTypedArray()
                        if (arrUserPass.size == 2 &&
                            (arrUserPass[0] != "undefined" || arrUserPass[1] != "undefined")
                        ) {
                            credentials.storeSSOUsernameAndPassword(
                                arrUserPass[0], arrUserPass[1]
                            )
                        }
                    } finally {
                        // confirm runs in finally, so the page's alert() returns even if storing
                        // the values throws.
                        result.confirm()
                    }
                } else {
                    // Ordinary alerts show an OK-only dialog.
                    bReturn = showJsDialog(message, result, null, false)
                }
                return bReturn
            }

            // A null default becomes "", so a prompt always takes the text input branch of
            // showJsDialog.
            override fun onJsPrompt(
                view: WebView,
                url: String,
                message: String,
                defaultValue: String?,
                result: JsPromptResult
            ): Boolean = showJsDialog(message, result, defaultValue ?: "")

            override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean =
                showJsDialog(message, result, null)

            override fun onPermissionRequest(request: PermissionRequest?) {
                request?.apply {
                    handlePermissionRequest(this)
                }
            }

            override fun onPermissionRequestCanceled(request: PermissionRequest?) {
                super.onPermissionRequestCanceled(request)
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Each WebView progress step also drives the preview refresh rules in
                // updateProgress.
                updateProgress(newProgress)

            }

            override fun onReceivedIcon(view: WebView?, icon: Bitmap?) {
                super.onReceivedIcon(view, icon)
                if (icon != null) {
                    onReceivedBitmap(icon)
                }
            }

            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                // Only image accept types are kept. When there are some, the image chooser opens
                // and the callback waits for the observers in observeViewModel.
                val mimeTypes = fileChooserParams.acceptTypes.toList().filter {
                    it.contains("image")
                }
                if (mimeTypes.size > 0) {
                    viewModel.openImageChooser(mimeTypes)
                    mUploadMessageCallback = filePathCallback
                } else {
                    Timber.tag(TAG).d("openFileChooser is called")
                    viewModel.showErrorMessage(R.string.msg_no_upload_file)
                    // With no image type, the page gets null, which closes its chooser with no
                    // file.
                    filePathCallback.onReceiveValue(null)
                }

                // Returning true tells the WebView the callback will be answered, as it is in both
                // branches.
                return true
            }

        }
        mOverscrollWebview?.webViewClient = object : WebViewClient() {

            // Decides whether a navigation is taken over by the app; a true return cancels it in
            // the WebView. The checks run in this order: login bridge scope, OAuth tracking, user
            // agent reload, forced HTTPS, external-app URLs, URI validity, tel links and
            // blacklist.
            fun handleOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?,
                urlString: String
            ): Boolean {
                Timber.tag(TAG)
                    .d("shouldOverrideUrlLoading request: $request url: $urlString")
                mIsOAuth = false
                // The login bridge is removed at the start of every navigation and added back
                // below only for allowed hosts.
                if (loginInterface != null) {
                    //remove the webview JS so it can't be used by other pages
                    mOverscrollWebview?.removeJavascriptInterface("HSB")
                }
                //Check the whitelist for JS interface access
                request?.url?.apply {
                    val normalHost =
                        host?.lowercase(Locale.getDefault())
                            ?: ""
                    // An OAuth start URL records the pair of the OAuth host and the host of its
                    // redirect_uri, and marks the navigation as OAuth.
                    if (this.toString()
                            .startsWith("https://accounts.google.com/o/oauth2")
                    ) {
                        this.getQueryParameter("redirect_uri")
                            ?.apply {
                                val selfHostName = URL(this).host
                                viewModel.trackOAuthLogin(
                                    normalHost, selfHostName
                                )
                            }
                        mIsOAuth = true
                    }
                    if (BrowserUtils.checkUrlCertEnabled(
                            webview.context,
                            browsingPolicy,
                            normalHost
                        )
                    ) {
                        loginInterface?.apply {
                            mOverscrollWebview?.addJavascriptInterface(this, "HSB")
                        }
                    }
                }

                // OAuth navigations pass the third ORIGINURL_LIST entry as the origin for the user
                // agent setup; others pass an empty string.
                val originUrl = if (mIsOAuth) {
                    Constants.ORIGINURL_LIST[2]
                } else {
                    ""
                }

                if (urlString.contains("outlook.office")
                    && urlString.contains("realm")
                ) {
                    viewModel.showErrorMessage(R.string.msg_outlook_load)
                }

                // When setupUserAgent reports a change, the URL is loaded again with the new user
                // agent and the flag is set. The next navigation then skips this step and clears
                // the flag, while OAuth pages keep the flag and only refresh the user agent.
                if (!mIsNavigatingExternal) {
                    if (view != null && WebViewHelper.setupUserAgent(
                            context, view, originUrl, credentials,
                            hsbCoreData
                        )
                    ) {
                        mIsNavigatingExternal = true
                        Timber.tag(TAG)
                            .d("[handleOverrideUrlLoading] [" + mWindowId + "] Start newURL = " + urlString)
                        loadUrl(urlString, null)
                        return true
                    }
                } else if (mIsOAuth) {
                    if (view != null) {
                        WebViewHelper.setupUserAgent(
                            context, view,
                            originUrl, credentials, hsbCoreData
                        )
                    }
                } else {
                    mIsNavigatingExternal = false
                }
                // With forceHttps on, a URL that isWebViewHelper.isInsecureUrl flags is blocked
                // with a message.
                if ((browsingPolicy.entryList?.forceHttps ?: false) && WebViewHelper.isInsecureUrl(urlString)) {
                    viewModel.showErrorMessage(R.string.msg_disallowed_http_website)
                    return true
                }
                // if the URL is configured to open in an external app, start a separate intent
                try {
                    // URLs matching a policy pattern open through an ACTION_VIEW intent instead of
                    // the WebView. A parse error skips this check.
                    val uri = URI.create(urlString)
                    browsingPolicy.entryList?.extra?.androidCybertrustUrls
                        ?.apply {
                            for (item in this) if (item.matches(uri)) {
                                val intent = Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(urlString)
                                )
                                startActivity(intent)
                                return true
                            }
                        }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val isURIValid = WebViewHelper.isUriValid(urlString)
                Timber.tag(TAG).d("isURIValid: $isURIValid")
                if (!isURIValid) {
                    viewModel.showErrorMessage(R.string.msg_unsupported_external_app)
                    return true
                }
                val uri = Uri.parse(urlString)
                // tel: links open the dialer with the number filled in rather than loading in the
                // WebView.
                if (uri.scheme == "tel") {
                    val intent = Intent(Intent.ACTION_DIAL, uri)
                    startActivity(intent)
                    return true
                }
                var blacklist: List<String>? = ArrayList()
                if (browsingPolicy.entryList
                        ?.androidBlacklist != null
                ) {
                    try {
                        blacklist = browsingPolicy.entryList
                            ?.androidBlacklist
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                if (blacklist != null) for (i in 0 until blacklist.size) {
                    var ptn: String
                    try {
                        ptn = blacklist[i]
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ptn = ""
                    }
                    if (urlString.contains("outlook.office365.com") ||
                        urlString.contains("outlook.office.com")
                    ) {
                        Timber.tag(TAG).d("Office365 Outlook URL:$urlString")
                    }

                    // Each blacklist entry is a regular expression that must match the whole URL.
                    // A match cancels the navigation and starts a MIME check, whose result
                    // handleDownloadStrings turns into an image page, a ZIP download or the
                    // document viewer.
                    if (Regex(ptn).matches(urlString)) {
                        Timber.tag(TAG).d("URL matches with blacklist. ptn=$ptn")
                        startAttachRedirect(urlString)
                        return true
                    }
                }
                // false lets the WebView load the URL itself.
                return false
            }

            override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
                super.doUpdateVisitedHistory(view, url, isReload)

                // Each history change updates the back and forward buttons for this tab.
                with(viewModel) {
                    Timber.tag(TAG).d("[doUpdateVisitedHistory] setCanGoBack id:" + mWindowId + " canGoBack " + mOverscrollWebview?.canGoBack() + " url: " + url)
                    mOverscrollWebview?.apply {
                        setCanGoBack(mWindowId ?: "", canGoBack())
                        setCanGoForward(mWindowId ?: "", canGoForward())
                    }
                }

            }

            override fun onPageFinished(view: WebView, url: String) {
                Timber.tag(TAG).d(
                    "onPageFinished is called: " + url + " clearHistory? " + mClearHistoryOnLoad
                )
                super.onPageFinished(view, url)
                mImageRefreshed = true
                mPrevURL = url
                // The history is cleared after the page commits, because a clear made before the
                // load finished would keep the old entries.
                if (mClearHistoryOnLoad) {
                    view.clearHistory()
                    //Set back false
                    mClearHistoryOnLoad = false
                }

                val sslSafe = mSSLSafe
                // SSL state is pushed only for a secure https page or the image viewer page from
                // handleDownloadStrings. Insecure and broken states were already pushed by
                // onPageStarted or onReceivedSslError.
                if (sslSafe === SslLockState.SSLSafeState.SECURE && url.startsWith("https")
                    || url.startsWith("data:text/html,<title>Image Viewer</title>")
                ) {
                    mWindowId?.let {
                        viewModel.setSSLSafe(it, sslSafe)
                    }
                }
                view.requestLayout()
                if (mWebViewReady) {
                    view.setBackgroundColor(Color.WHITE)
                    mWebViewReady = false
                }
                mWindowId?.let {
                    viewModel.handleWebviewFormData(it, url)
                    viewModel.handleGmailAttachments(it, url)
                }
                mOverscrollWebview?.let { currentWebview ->
                    if (WebViewFeature.isFeatureSupported(
                            WebViewFeature.VISUAL_STATE_CALLBACK
                        )
                    ) {
                        // 500 is only the request id; the callback checks it comes back before
                        // refreshing the preview once the page has actually been drawn. Without
                        // the feature, the preview is taken at once.
                        val requestedAt: Long = 500
                        WebViewCompat.postVisualStateCallback(
                            currentWebview,
                            requestedAt
                        ) { requestId ->
                            if (requestId == requestedAt) {
                                refreshWindowImage()
                            }
                        }
                    } else {
                        refreshWindowImage()
                    }
                }
                // Clears the silent flag after the silent page finishes, so updateProgress shows
                // progress again for later loads.
                if (mSilentLoad) {
                    mSilentLoad = false
                    return
                }
            }

            override fun onPageStarted(
                view: WebView,
                url: String,
                favicon: Bitmap?
            ) {
                Timber.tag(TAG).d("onPageStarted is called: %s", url)
                super.onPageStarted(view, url, favicon)
                mImageRefreshed = false
                // "https" is tested before "http" because every https URL also starts with http;
                // other schemes such as file: or data: are UNSET.
                mSSLSafe = if (url.startsWith("https")) {
                    SslLockState.SSLSafeState.SECURE
                } else if (url.startsWith("http")) {
                    SslLockState.SSLSafeState.INSECURE
                } else {
                    SslLockState.SSLSafeState.UNSET
                }

                mWindowId?.apply {
                    Timber.tag(TAG).d(
                        "onPageStarted windowId: " + this + " setSSLSafe = "
                                + mSSLSafe
                                + " url: "
                                + url
                    )
                    viewModel.setSSLSafe(this, mSSLSafe)
                }
                if (favicon != null) {
                    onReceivedBitmap(favicon)
                }
                // The tab record is updated as each page starts, with the URL, title and saved
                // WebView state.
                recordWindowState(url)
            }

            override fun onReceivedClientCertRequest(
                view: WebView,
                request: ClientCertRequest
            ) {
                Timber.tag(TAG).d("Client Certificate Request is received. ")
                // Only hosts allowed by the policy get the system certificate chooser. The chosen
                // alias goes to the view model, and the certificate comes back through
                // getCertificateData to handleClientCertResponse.
                if (BrowserUtils.checkUrlCertEnabled(view.context, browsingPolicy, request.host)) {
                    Timber.tag(TAG).d("Client Certificate Request is Proceeding. ")
                    mClientCertRequest = request
                    KeyChain.choosePrivateKeyAlias(
                        requireActivity(), { alias -> viewModel.requestClientCertificate(alias) },
                        request.keyTypes, request.principals, request.host, request.port, null
                    )
                } else {
                    Timber.tag(TAG).d("Client Certificate Request is Canceled. (Prohibited host) ")
                    request.cancel()
                }
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                Timber.tag(TAG).d("onRecevedError $error")
            }

            override fun onReceivedLoginRequest(
                view: WebView?, realm: String?,
                account: String?,
                args: String?
            ) {
                super.onReceivedLoginRequest(view, realm, account, args)
                Timber.tag(TAG).d("onReceivedLoginRequest $realm | $account")
            }

            override fun onReceivedSslError(
                view: WebView,
                handler: SslErrorHandler,
                error: SslError
            ) {
                // The lock shows a broken state and a dialog is shown. The progress bar is reset
                // and the tab leaves the page for the previous URL, or for the app start page when
                // there is none or it is the same page.
                mSSLSafe = SslLockState.SSLSafeState.BROKEN_SECURE
                viewModel.setSSLSafe(
                    mWindowId ?: "", mSSLSafe
                )
                viewModel.showErrorDialog(
                    R.string.title_ssl_error, R.string.msg_could_not_connect_to_server
                )
                mProgressBar?.progress = 0
                mProgressBar?.visibility = View.INVISIBLE
                //Load previous URL if exist
                val prevUrl = mPrevURL
                if (prevUrl != null && prevUrl != "" && prevUrl != view.url) {
                    Timber.tag(TAG)
                        .d("[onReceivedSslError] [" + mWindowId + "] Start newURL (previousUrl) = " + prevUrl)
                    loadUrl(prevUrl, null)
                } else {
                    context?.apply {
                        val replaceWith = getString(R.string.startpage_url)
                        loadUrl(replaceWith, null)
                    }
                }
            }

            override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
                Timber.tag(TAG).d("[onRenderProcessGone] crashed webview. ")
                // Returning true tells the WebView the app handled the crash, so the app process
                // is not killed with it.
                showCrashedPage(null)
                return true
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                val requestMethod = request?.method ?: "undefined"
                val requestHeaders = request?.requestHeaders
                val requestURL: String =
                    request?.url?.toString() ?: ""
                val querySplitterIndex = requestURL.lastIndexOf("/")
                val hostName = if (querySplitterIndex > -1) {
                    requestURL.subSequence(0, querySplitterIndex)
                        .toString()
                } else {
                    requestURL
                }
                if (request != null) {
                    val currentHeaders = request.requestHeaders
                    if (currentHeaders != null) {
                        hsbCoreData.storeHeaders(hostName, currentHeaders)
                    }
                }
                val isFormPost = requestHeaders?.get("Content-Type")
                    ?.contains("form-data") ?: false
                // A multipart form POST while capture is armed runs hsbjs_captureFormData. The
                // call is posted because WebView methods must run on the UI thread.
                if (requestMethod.uppercase(Locale.ROOT) == "POST" && isFormPost && mFormPostPending) {
                    webview.post {
                        webview.loadUrl("javascript:hsbjs_captureFormData()")
                    }
                }
                return super.shouldInterceptRequest(view, request)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // The legacy string overload lets every navigation through; the policy checks run
                // only in the WebResourceRequest overload.
                return false
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                val urlString: String =
                    request?.url?.toString() ?: ""
                return handleOverrideUrlLoading(view, request, urlString)
            }
        }
        //Setup download manager here
        mWindowId?.let {
            Timber.tag(TAG).d("[initWebview] setting downloadListener")
            // Without a window id no download listener is created, and setDownloadListener below
            // installs null.
            downloadListener = HSBDownloadListener(
                it,
                webview,
                credentials,
                browsingPolicy,
                hsbCoreData, object : DownloadCallback {

                    override fun onNoDownload() {
                        viewModel.showErrorMessage(R.string.msg_no_download_file)
                    }

                    override fun openDocumentViewer(serviceUrl: String) {
                        viewModel.startServiceCheck(serviceUrl)
                    }

                    override fun checkDocumentViewer(serviceUrl: String, checkUrl: String) {
                        viewModel.startServiceCheckWithUrl(serviceUrl, checkUrl)
                    }

                    override fun onLoadUrl(url: String) {
                        loadUrl(url, null)
                    }

                    override fun onBlobCached(winId: String, destFile: String, title: String) {
                        // A cached blob counts as a finished download: progress is set to 1.0, or
                        // 100%, before the file is added.
                        viewModel.postProgressUpdate(winId, 1.0)
                        viewModel.addDownloadedFile(winId, destFile, title)
                    }

                    override fun cachePdfFile(
                        url: String,
                        winId: String,
                        headers: Map<String, String>
                    ) {
                        Timber.tag("MainWebVM")
                            .d("[downloadListener.cachePdfFile] download REQUEST url $url")
                        viewModel.loadFileUrl(url, winId, headers)
                    }

                    override fun cacheZipFile(url: String, winId: String, headers: Map<String, String>) {
                        Timber.tag("MainWebVM")
                            .d("[downloadListener.onCacheZip] download REQUEST url $url")
                        viewModel.openDownloadedFile(url, winId, headers)
                    }

                })
        }
        mOverscrollWebview?.apply {
            setDownloadListener(downloadListener)
        }
        mOverscrollWebview?.apply {
            // Long presses go through the policy check in handleLongClick.
            setOnLongClickListener { v ->
                handleLongClick(v)
            }
        }
        mOverscrollWebview?.apply {
            // prepareTouch runs before the touch listener that turns swipe refresh on and off.
            prepareTouch(webview)
            setOnTouchListener { v: View, e: MotionEvent ->
                handleTouch(v, e)
            }
        }
    }

    /**
     * Progress is a percentage from 0 to 100. During a silent load the bar stays hidden and only
     * the preview refreshes; at 100 the bar hides; otherwise it shows, and the first step above 60
     * on a page also takes a preview.
     */
    fun updateProgress(progress: Int) {
        if (mSilentLoad) {
            refreshWindowImage()
            mProgressBar?.apply {
                visibility = View.INVISIBLE
            }
            return
        }
        if (progress == 100) {
            mProgressBar?.apply {
                visibility = View.INVISIBLE
            }
        } else {
            if (!mImageRefreshed && progress > 60) {
                //Duct tape to help graphical display errors
                mImageRefreshed = true
                refreshWindowImage()
            }
            mProgressBar?.apply {
                visibility = View.VISIBLE
                setProgress(progress)
            }
        }
    }

    /**
     * Returns null once releaseWebView has run, or when no WebView has been found.
     */
    fun getMainWebview(): OverscrollWebview? = mOverscrollWebview

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // The URL, title, PDF and ZIP flags and cache entries in the arguments rebuild the tab
        // record. KEY_WINDOW_STATE is kept apart and only used when that record has no state.
        val url = args?.getString("window_url", "")
        val title = args?.getString("window_title", "")
        mWindowId = args?.getString(KEY_WINDOW_ID, "")
        mWindowState = args?.getString(KEY_WINDOW_STATE, "")

        mFirstWindow = args?.getBoolean(KEY_FIRST_WINDOW, false) ?: false
        mWindowData = BrowserTabData(mWindowId ?: "", url ?: "", title ?: "").apply {
            setIsShowingPDF(args?.getBoolean(KEY_SHOWING_PDF, false) ?: false)
        }
        mWindowData?.apply {
            setIsShowingZIP(args?.getBoolean(KEY_SHOWING_ZIP, false) ?: false)
        }
        mWindowData?.apply {
            pdfCacheUri = args?.getString(KEY_PDF_CACHE_URL)
        }
        mWindowData?.apply {
            zipCacheData = args?.let { BundleUtils.getSerializable(it, KEY_ZIP_CACHE_URL, unnamed.ZipCache::class.java) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // configureWebView must run before initWebView so the first load already has the clients,
        // settings and bridges. The observers are registered in between, against the new view
        // lifecycle.
        val v = inflater.inflate(R.layout.fragment_webview, container, false)

        mProgressBar = v.findViewById(R.id.progressBar)
        mWebViewHolder = v.findViewById(R.id.webview_holder)

        mSwipeRefresh = v.findViewById(R.id.swipeRefreshView)
        mOverscrollWebview = v.findViewById(R.id.fragmentWebView)
        mOverscrollWebview?.apply { configureWebView(this) }
        observeViewModel()
        initWebView()
        return v
    }

    override fun onDestroyView() {
        // The WebView is released before the PDF listeners are detached and the view references
        // nulled, so nothing created for this view outlives it.
        releaseWebView()
        mPdfLoadTask?.apply {
            onPageError(null)
            onLoad(null)
            onError(null)
        }
        mPdfLoadTask = null
        mPDFView = null
        mSwipeRefresh = null
        mWebViewHolder = null
        mProgressBar?.apply {
            // destroyDrawingCache is only called below Android P.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                destroyDrawingCache()
            }
        }
        mProgressBar = null
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        mOverscrollWebview?.apply {
            if (hidden) {
                // pauseTimers affects every WebView in the process, not only this tab, and
                // resumeTimers undoes it when this tab is shown again.
                pauseTimers()
                visibility = View.INVISIBLE
            } else {
                resumeTimers()
                visibility = View.VISIBLE
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The WebView state and URL are saved into the tab record before the WebView pauses, so a
        // tab restored later can come back to the same page.
        mWindowData?.let { windowData ->
            mOverscrollWebview?.let { webView ->
                saveWebState(windowData)
                windowData.windowUrl = webView.url
                viewModel.updateTabData(windowData)
            }
        }
        mOverscrollWebview?.onPause()
    }

    override fun onResume() {
        super.onResume()
        mOverscrollWebview?.onResume()
    }

    /**
     * Callbacks from HSBDownloadListener back into the fragment, which forwards each one to the
     * view model or to loadUrl.
     */
    interface DownloadCallback {
        fun onNoDownload()

        fun openDocumentViewer(serviceUrl: String)

        fun checkDocumentViewer(serviceUrl: String, checkUrl: String)

        fun onLoadUrl(url: String)

        fun onBlobCached(winId: String, destFile: String, title: String)

        fun cachePdfFile(url: String, winId: String, headers: Map<String, String>)

        fun cacheZipFile(url: String, winId: String, headers: Map<String, String>)
    }

    /**
     * Routes WebView downloads by MIME type. An empty type loads in the WebView, a ZIP and a PDF
     * are cached with the page's headers, and other types go to the document viewer or are
     * refused.
     */
    class HSBDownloadListener(
        private val windowId: String,
        wView: WebView,
        private val credentials: Credentials,
        private val browsingPolicy: BrowsingPolicy,
        private val hsbCoreData: HsbCoreData,
        callback: DownloadCallback
    ) : DownloadListener {
        private var callback: DownloadCallback? = callback
        private var webView: WebView? = wView

        /**
         * Drops the callback and WebView references, so events arriving after releaseWebView are
         * ignored.
         */
        fun release() {
            callback = null
            webView = null
        }

        override fun onDownloadStart(
            url: String,
            userAgent: String,
            contentDisposition: String,
            mimetype: String,
            contentLength: Long
        ) {
            Timber.tag(TAG)
                .d(
                    """
                        Download url: $url
                        User Agent: $userAgent
                        Content Disposition: $contentDisposition
                        mimetype: $mimetype
                        content Length: $contentLength
                        """.trimIndent()
                )
            // An empty MIME type loads the URL in the WebView instead of downloading it.
            if (mimetype.isEmpty()) {
                Timber.tag(TAG).d("[HSBDownloadListener] [$windowId] Start newURL = $url")
                callback?.onLoadUrl(url)
            } else if (mimetype == "application/zip") {
                Timber.tag(TAG).d("[HSBDownloadListener] ZIP Download [$windowId] Start newURL = $url")
                // Headers stored by shouldInterceptRequest under the URL up to its last slash are
                // reused, with cookies added and the download's user agent as fallback. Only http
                // and https URLs are cached.
                val originUrl = url.subSequence(0, url.lastIndexOf("/")).toString()
                val extraHeaders: MutableMap<String, String> =
                    hsbCoreData.getHeaders(originUrl)?.toMutableMap() ?: LinkedHashMap()
                val cookies: String? = CookieManager.getInstance().getCookie(url)
                Timber.tag(TAG).d("[HSBDownloadListener] ZIP Download [$windowId] cookies present: " + (cookies != null))
                if (cookies != null) {
                    extraHeaders["cookie"] = cookies
                }
                if (!extraHeaders.containsKey("User-Agent")) {
                    extraHeaders["User-Agent"] = userAgent
                }
                if (url.isNotEmpty() && url.startsWith("http")) {
                    callback?.cacheZipFile(url, windowId, extraHeaders)
                }
            } else if (mimetype != "application/pdf" && mimetype != "application/x-pdf") {
                if (browsingPolicy.entryList?.documentViewerUrl != null
                    && browsingPolicy.entryList?.documentViewerTargetPatterns != null
                ) {
                    try {
                        val documentViewerTargetPatterns: List<String>? =
                            browsingPolicy.entryList?.documentViewerTargetPatterns
                        if (documentViewerTargetPatterns != null) {
                            for (i in 0 until documentViewerTargetPatterns.size) {
                                val pattern = documentViewerTargetPatterns[i]
                                // Each pattern must match the whole URL. A URL whose query
                                // contains "path=/calendar" reports no download and moves on to
                                // the next pattern.
                                if (Regex(pattern).matches(url)) {
                                    val pageUrl = URL(url)
                                    if (pageUrl.query != null && pageUrl.query.contains("path=/calendar")) {
                                        callback?.onNoDownload()
                                        continue
                                    }
                                    val targetUrl = URL(url)
                                    val ssoDomain = credentials.readSSODomain()
                                    val documentViewerUrl = browsingPolicy.entryList?.documentViewerUrl
                                    val serviceUrl =
                                        documentViewerUrl + "/hac/" + ssoDomain + "/saml/login?" + targetUrl.query
                                    // Once the SAML login state is known, a logged-in user gets
                                    // the viewer and others get no download. Otherwise the view
                                    // model first checks the login with "?check=true".
                                    if (hsbCoreData.isSamlLoginChecked()) {
                                        if (hsbCoreData.isSamlLoggedIn()) {
                                            callback?.openDocumentViewer(serviceUrl)
                                            return
                                        }
                                        callback?.onNoDownload()
                                        return
                                    }
                                    val checkUrl = documentViewerUrl + "/hac/" + ssoDomain + "/saml/login?check=true"
                                    callback?.checkDocumentViewer(serviceUrl, checkUrl)
                                    return
                                }
                            }
                        }
                        // No pattern took the URL: the same answer as with no document viewer.
                        callback?.onNoDownload()
                        return
                    } catch (e: MalformedURLException) {
                        e.printStackTrace()
                        return
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return
                    }
                }
                callback?.onNoDownload()
            } else {
                Timber.tag(TAG).d("[HSBDownloadListener] PDF Download [$windowId] Start newURL = $url")
                // blob: URLs exist only inside the page, so WebViewHelper.downloadBlob gets them
                // through the WebView. A "testblob:" URL reports the fixed pdfblobcache file under
                // the cache path as already cached.
                if (url.startsWith("blob:")) {
                    webView?.let {
                        WebViewHelper.downloadBlob(url, it)
                    }
                } else if (url.startsWith("testblob:")) {
                    webView?.let {
                        val context = it.context
                        val destFile = hsbCoreData.getCachePath() + "/pdfblobcache"
                        callback?.let { currentCallback ->
                            val title = context.getString(R.string.pdf_previewer)
                            currentCallback.onBlobCached(windowId, destFile, title)
                        }
                    }
                } else {
                    val originUrl = url.subSequence(0, url.lastIndexOf("/")).toString()
                    val extraHeaders: MutableMap<String, String> =
                        hsbCoreData.getHeaders(originUrl)?.toMutableMap() ?: LinkedHashMap()
                    val cookies: String? = CookieManager.getInstance().getCookie(url)
                    Timber.tag(TAG)
                        .d("[HSBDownloadListener] PDF Download [$windowId] cookies present: " + (cookies != null))
                    if (cookies != null) {
                        extraHeaders["cookie"] = cookies
                    }
                    if (!extraHeaders.containsKey("User-Agent")) {
                        extraHeaders["User-Agent"] = userAgent
                    }
                    if (url.isNotEmpty() && url.startsWith("http")) {
                        callback?.cachePdfFile(url, windowId, extraHeaders)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Same name as the login bridge registered in handleOverrideUrlLoading.
         */
        const val JSI_NAME_LOGGEDOUT = "HSB"
        private const val JS_PROMPT_REQUEST_ID = 37
        /**
         * Keys in a prompt's response map: the typed text, the OK choice and the Cancel choice
         * that showJsDialog reads.
         */
        private const val JS_PROMPT_TEXT_TAG = "jp.co.mirito.hsb.JS_PROMPT_TEXT"
        private const val JS_OK_TAG = "jp.co.mirito.hsb.JS_OK"
        private const val JS_CANCEL_TAG = "jp.co.mirito.hsb.JS_CANCEL"
        /**
         * Argument keys read in onCreate and initWebView to rebuild a tab.
         */
        const val KEY_FIRST_WINDOW = "FlagFirstWindow"
        const val KEY_HASH_MAP = "HashMap"
        const val KEY_PDF_CACHE_URL = "key_pdf_cache_url"
        const val KEY_SHOWING_PDF = "key_showing_pdf"
        const val KEY_SHOWING_ZIP = "key_showing_zip"
        const val KEY_URL = "key_url"
        const val KEY_WINDOW_ID = "window_id"
        const val KEY_WINDOW_STATE = "key_window_state"
        const val KEY_ZIP_CACHE_URL = "key_zip_cache_url"
        private val TAG: String = MainWebViewFragment::class.java.simpleName
    }
}
