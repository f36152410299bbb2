/*
 * Keeps the state of a multi-tab in-app browser and hands it to the UI through LiveData. Tabs are
 * held twice, in the ordered list tabs and in the id map tabsById, and selectedIndex points into
 * the list. Per-window LiveData maps carry progress, actions, reloads, zip listings and MIME
 * results to each tab's view, and closedWindowIds makes late posts for closed windows return
 * early. Prompts go out as PromptStream objects on inputDialogEvent, and their answers come back
 * through handleInputResponse, keyed by request id, to finish the pending credential, permission,
 * PDF-password, close-all or clipboard action. Header checks, downloads, asset reads and preview
 * saves run in viewModelScope coroutines and report back through the same LiveData.
 */
package jp.co.mirito.hsb.viewmodel

import timber.log.Timber
import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.InputType
import android.webkit.URLUtil
import androidx.collection.ArrayMap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import jp.co.mirito.hsb.R
import jp.co.mirito.hsb.application.HSBApplication
import jp.co.mirito.hsb.model.interfaces.Credentials
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ActionItem
import unnamed.ActionList
import unnamed.AnalyticsEvent
import unnamed.BrowserTabData
import unnamed.BrowserUtils
import unnamed.BrowsingPolicy
import unnamed.ClientCertResponse
import unnamed.ClientCertificateHelper
import unnamed.DataClient
import unnamed.DataSession
import unnamed.ServerUrls
import unnamed.DisplayMessage
import unnamed.DownloadStatus
import unnamed.DownloadTask
import unnamed.HostState
import unnamed.HsbCoreData
import unnamed.InputResponseHandler
import unnamed.JsEscaper
import unnamed.MimeTypeList
import unnamed.OpenedUri
import unnamed.PendingFormData
import unnamed.PermissionRequestInfo
import unnamed.PreferencesManager
import unnamed.ProgressState
import unnamed.PromptStream
import unnamed.RefreshImageData
import unnamed.ServiceCheckResult
import unnamed.SignalEvent
import unnamed.SslLockState
import unnamed.StringResources
import unnamed.TabRefreshMessage
import unnamed.TabSelection
import unnamed.TextMessage
import unnamed.TreeNode
import unnamed.ZipCache
import unnamed.ZipListing
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.net.MalformedURLException
import java.util.Random
import java.util.zip.ZipEntry
import java.util.zip.ZipException
import java.util.zip.ZipFile

/**
 * The collaborators each have one job here. credentials reads and stores saved form data and
 * supplies the SSO domain used as the analytics tenant. fcmsssoRepository runs the header and HEAD
 * requests. hsbCoreData supplies the cache locations for thumbnails, previews and downloaded
 * files. browsingPolicy decides whether skipLoginCallback resets the tabs. downloader starts and
 * cancels downloads. The class also implements InputResponseHandler, so answers to the prompts it
 * posts come back to handleInputResponse.
 */
class MainWebViewModel (application: Application, private val credentials: Credentials, private val fcmsssoRepository: DataSession,
    private val hsbCoreData: HsbCoreData, private val browsingPolicy: BrowsingPolicy, private val downloader: DataClient) : AndroidViewModel(application), InputResponseHandler {


    /**
     * Posted once checkUrlStatus finishes, after startServiceCheck or startServiceCheckWithUrl.
     */
    private val serviceCheckResult : MutableLiveData<ServiceCheckResult> = MutableLiveData<ServiceCheckResult>();
    /**
     * Receives the ProgressState values from postProgressState: 10 and then 100 around the header
     * fetch in fetchContentType, and 100 again from postMimeTypes.
     */
    private val permissionState : MutableLiveData<ProgressState> = MutableLiveData<ProgressState>()
    /**
     * One shared slot for the permission prompt waiting for an answer. A second request made
     * before the first is answered overwrites it. handleInputResponse reads it for both the GPS
     * and the video request ids and clears it after OK.
     */
    private var permissionRequest : PermissionRequestInfo? = null

    /**
     * Fed by showMessage and showErrorMessage. sslLock is fed by setLockVisibility, certificate by
     * loadClientCertificate and hostState by setHostState.
     */
    private val messages : MutableLiveData<TextMessage> = MutableLiveData<TextMessage>()
    private val sslLock : MutableLiveData<SslLockState> = MutableLiveData<SslLockState>()
    private val certificate : MutableLiveData<ClientCertResponse> = MutableLiveData<ClientCertResponse>()
    private val hostState : MutableLiveData<HostState> = MutableLiveData<HostState>()

    /**
     * One-shot signals for the hosting screen. Each emit or trigger method posts a new
     * SignalEvent(true) rather than reusing one.
     */
    private val closeDrawerEvent : MutableLiveData<SignalEvent> = MutableLiveData<SignalEvent>()
    private val actionEvent : MutableLiveData<ActionList> = MutableLiveData<ActionList>()
    private val refreshEvent : MutableLiveData<SignalEvent> = MutableLiveData<SignalEvent>()
    private val backEvent : MutableLiveData<SignalEvent> = MutableLiveData<SignalEvent>()
    private val pageRequest : MutableLiveData<SignalEvent> = MutableLiveData<SignalEvent>()
    private val deviceLockEvent : MutableLiveData<SignalEvent> = MutableLiveData<SignalEvent>()
    private val skipLoginEvent : MutableLiveData<SignalEvent> = MutableLiveData<SignalEvent>()
    private val mimeTypesEvent : MutableLiveData<MimeTypeList> = MutableLiveData<MimeTypeList>()
    private val openedUriEvent : MutableLiveData<OpenedUri> = MutableLiveData<OpenedUri>()
    private val downloadCompleteEvent : MutableLiveData<SignalEvent> = MutableLiveData<SignalEvent>()
    private val analyticsEvent : MutableLiveData<AnalyticsEvent> = MutableLiveData<AnalyticsEvent>()
    private val clipboardEvent : MutableLiveData<SignalEvent> = MutableLiveData<SignalEvent>()
    private val refreshImageEvent : MutableLiveData<RefreshImageData> = MutableLiveData<RefreshImageData>()

    /**
     * DisplayMessage dialogs from showErrorDialog, showDialog and postDialog.
     */
    private val dialogEvent : MutableLiveData<DisplayMessage> = MutableLiveData<DisplayMessage>()
    /**
     * Every prompt leaves through here. The dialog's answer must come back to handleInputResponse
     * carrying the same request id, or the waiting state (pendingFormData, permissionRequest) is
     * never resolved.
     */
    private val inputDialogEvent : MutableLiveData<PromptStream> = MutableLiveData<PromptStream>()
    /**
     * Receives the pending PermissionRequestInfo when the user presses OK on a GPS or video
     * prompt.
     */
    private val permissionGranted : MutableLiveData<PermissionRequestInfo> = MutableLiveData<PermissionRequestInfo>()

    /**
     * The per-window maps below are filled lazily by the get and observe methods, keyed by window
     * id. closeTab drops the refresh, tab-update, progress, action and window-signal entries for
     * the closed id.
     */
    private val refreshListeners: MutableMap<String, MutableLiveData<TabRefreshMessage>> = mutableMapOf()
    private val tabUpdateListeners : MutableMap<String, MutableLiveData<BrowserTabData>> = mutableMapOf()
    private val progressListeners : MutableMap<String, MutableLiveData<Int>> = mutableMapOf()
    private val actionListeners: MutableMap<String, MutableLiveData<ActionList>> = mutableMapOf()
    private val windowSignalListeners : MutableMap<String, MutableLiveData<SignalEvent>> = mutableMapOf()
    private val zipListingListeners : MutableMap<String, MutableLiveData<ZipListing>> = mutableMapOf()
    private val mimeListeners : MutableMap<String, MutableLiveData<MimeTypeList>> = mutableMapOf()

    /**
     * closeTab adds ids here and nothing in this class removes them, so a closed id stays blocked
     * for the ViewModel's lifetime. Most per-window methods return early for these ids, which
     * drops posts from work still in flight for a closed tab.
     */
    private val closedWindowIds = ArrayList<String>()

    /**
     * serviceUrl and checkUrl are set by the two startServiceCheck methods and read later by
     * checkUrlStatus on an IO thread.
     */
    private var serviceUrl: String? = null
    private var checkUrl: String? = null
    /**
     * Set by fetchMimeType and read later by fetchContentType and postMimeTypes. Because it is
     * shared, overlapping fetchMimeType calls can report the URL of whichever call set it last.
     */
    private var pendingUrl: String? = null
    /**
     * Form data waiting for the answer to the save-credentials prompt. There is one slot, so a
     * second storeFormData call made before the answer replaces the first.
     */
    private var pendingFormData : PendingFormData? = null
    private var loading = false

    /**
     * One ZipCache per window for downloads started by openDownloadedFile. Its lastChanged, the
     * task's start time, serves as the download id in cancelDownload.
     */
    private var pendingWindows: MutableMap<String, ZipCache> = mutableMapOf<String, ZipCache>()
    /**
     * tabs gives the order and the meaning of selectedIndex, and tabsById holds the same objects
     * by window id. addBrowserTab, closeTab and clearTabs change both together.
     */
    private val tabs: MutableList<BrowserTabData> = ArrayList<BrowserTabData>()
    private val tabsById: MutableMap<String, BrowserTabData> = ArrayMap<String, BrowserTabData>()
    /**
     * postValue hands over the live tabs list itself, not a copy, so observers see later changes
     * to the list too.
     */
    private val tabsList: MutableLiveData<MutableList<BrowserTabData>> = MutableLiveData<MutableList<BrowserTabData>>()
    /**
     * TabSelection is posted with true by closeTab and with false by setSelectedBrowserTab.
     */
    private val selectedTab: MutableLiveData<TabSelection> = MutableLiveData<TabSelection>()
    private val selectedTabData: MutableLiveData<BrowserTabData> = MutableLiveData<BrowserTabData>()

    fun getSelectedTabData(): LiveData<BrowserTabData> {
        return selectedTabData
    }

    val tabCount: Int
        get() = tabs.size

    /**
     * With no tabs, opens a selected new tab at newURL, or at the start page when newURL is null
     * or empty. When the selected tab has no URL yet, navigates it to newURL or the start page.
     * Otherwise navigates only when newURL is non-empty. When the index is invalid but tabs exist,
     * navigateCurrentTab checks the index itself and does nothing.
     */
    fun handleBookmarkSelected(newURL: String?) {
        Timber.tag(TAG).d("handleBookmarkSelected newURL = $newURL")

        if (tabs.isEmpty()) {
            // nextInt can be negative, so ids such as "-7" occur. No check against the ids of
            // existing tabs is made here.
            val winId = Random().nextInt().toString()
            // ifEmpty turns "" into null, so the elvis operator falls through to the start-page
            // URL in both cases.
            val url = newURL?.ifEmpty { null } ?: StringResources.get(this, R.string.startpage_url)
            addBrowserTab(
                BrowserTabData(
                    winId, url,
                    getApplication<HSBApplication>().getString(R.string.new_window)
                ), true
            )
        } else if (isValidTabIndex(this.selectedIndex)) {
            val currentUrl = tabs[selectedIndex].getWindowUrl()
            if (currentUrl.isNullOrEmpty()) {
                if(newURL.isNullOrEmpty()){
                    navigateCurrentTab(StringResources.get(this, R.string.startpage_url))
                } else {
                    navigateCurrentTab(newURL)
                }

            } else if (!newURL.isNullOrEmpty()) {
                navigateCurrentTab(newURL)
            }
        } else if (!newURL.isNullOrEmpty()) {
            navigateCurrentTab(newURL)
        }

    }

    /**
     * Decodes the window_init drawable and caches it as the preview before the tab is added, so
     * the new tab has an image to show. openerWindowId links the tab back to the window that
     * opened it. The tab is returned so the caller can use its id.
     */
    fun openNewWindow(url: String, openerWindowId: String? = null, select: Boolean): BrowserTabData {
        val bitmap = BitmapFactory.decodeResource(getApplication<HSBApplication>().resources, R.drawable.window_init)
        val winId = Random().nextInt().toString()
        val tab = BrowserTabData(
            winId, url, StringResources.get(this, R.string.new_window)
        )
        tab.openerWindowId = openerWindowId
        // cacheBitmap saves in a coroutine, so the JPEG may not exist yet when addBrowserTab posts
        // the list.
        cacheBitmap(bitmap, tab)
        addBrowserTab(tab, select)
        return tab
    }

    /**
     * The order is: append to the list and the map, post the list, record the tab count,
     * optionally select the new tab, then record the domain unless the URL is the start page.
     */
    private fun addBrowserTab(tab: BrowserTabData, selected: Boolean) {
        Timber.tag(TAG).d("[addBrowserTab] adding tab: " + tab.getWindowId() + " newURL: " + tab.getWindowUrl())
        // a single placeholder tab with id "0" is replaced by the first real tab
        if (tabs.size == 1 && tabs.get(0).getWindowId() == "0") {
            tabs.clear()
            tabsById.clear()
        }

        tabs.add(tab)
        tabsById.put(tab.getWindowId(), tab)
        // postValue delivers on the main thread later. Several posts made before delivery collapse
        // into the latest one.
        tabsList.postValue(tabs)
        trackTabCount(tabs.size)
        if (selected) {
            // The new tab is the last one, so with three tabs it gets index 2.
            setSelectedBrowserTab(tabs.size - 1, true)
        }

        val url = tab.getWindowUrl()
        // The whole URL string, not just its host, is passed to trackLoadingDomain.
        if (url != null && url != StringResources.get(this, R.string.startpage_url)) {
            trackLoadingDomain(url)
        }
    }

    /**
     * -1 means nothing is selected. Only setSelectedBrowserTab and closeTab change it, and
     * clearTabs leaves it as it was, which is why readers pass it through isValidTabIndex before
     * indexing tabs.
     */
    var selectedIndex: Int = -1
        private set

    /**
     * Returns UNSET for a closed window, an unknown id or a tab with no stored state.
     */
    fun getSslState(windowId: String): SslLockState.SSLSafeState {
        if (closedWindowIds.contains(windowId)) return SslLockState.SSLSafeState.UNSET;
        val tab = tabsById[windowId];
        return tab?.getMSSLSafe() ?: SslLockState.SSLSafeState.UNSET
    }

    /**
     * The state is always stored on the tab. It reaches the lock icon only when the window is the
     * selected one; a background tab's state is pushed later by setSelectedBrowserTab when that
     * tab is chosen.
     */
    fun setSSLSafe(windowId: String, isSafe: SslLockState.SSLSafeState) {
        Timber.tag(TAG).d("[setSSLSafe] windowId: $windowId isSafe: $isSafe")
        if (closedWindowIds.contains(windowId)) return;
        val tab = tabsById[windowId]
        if (tab != null) {
            tab.setMSSLSafe(isSafe)
        }
        if (isValidTabIndex(selectedIndex) && windowId == tabs[selectedIndex].getWindowId()) {
            setLockVisibility(isSafe)
        }
    }

    /**
     * Get-or-create. Returns null for closed windows, so callers use ?. and their post is dropped.
     * Putting the value back on every call leaves an existing entry unchanged.
     */
    private fun getActionData(windId: String): MutableLiveData<ActionList>? {
        if (closedWindowIds.contains(windId)) return null;

        var actionLiveData = actionListeners[windId]

        if (actionLiveData == null) {
            actionLiveData = MutableLiveData<ActionList>()
        }
        actionListeners[windId] = actionLiveData
        return actionLiveData
    }

    /**
     * Drops progress for closed windows before getProgressData can create a new entry.
     */
    private fun postProgress(windowId: String, latestJsProgress: Int) {
        if (closedWindowIds.contains(windowId)) return;
        getProgressData(windowId).postValue(latestJsProgress)
    }

    /**
     * Progress always goes to the selected tab's window. With no valid selection it is discarded.
     */
    fun postCurrentProgress(progress: Int) {
        if (isValidTabIndex(selectedIndex)) {
            postProgress(tabs[selectedIndex].getWindowId(), progress)
        }
    }

    /**
     * Get-or-create without a closedWindowIds check. postProgress does that check before calling
     * it.
     */
    private fun getProgressData(windowId: String): MutableLiveData<Int> {
        var progressListener = progressListeners.get(windowId)
        if (progressListener == null) {
            progressListener = MutableLiveData<Int>()
        }
        progressListeners.put(windowId, progressListener)
        return progressListener
    }

    /**
     * Wraps the state in a new SslLockState on every call, so observers are notified even when the
     * value has not changed.
     */
    private fun setLockVisibility(v: SslLockState.SSLSafeState) {

        Timber.tag(TAG).d("[setLockVisibility] SSL lockVisible: $v")

        sslLock.postValue(SslLockState(v))
    }

    /**
     * Runs in two phases. The fast copy updates the list and its listeners at once on the caller's
     * thread. The coroutine then does the file lookups for thumbnail and preview paths and
     * timestamps.
     */
    fun updateTabData(updateData: BrowserTabData) {
        updateBrowserTabDataFast(updateData)
        viewModelScope.launch {
            updateTabFromData(updateData)
        }
    }

    // One at a time, in call order, so an older update can't land after a newer one.
    private val tabUpdateDispatcher = Dispatchers.IO.limitedParallelism(1)

    /**
     * For each tab with the same window id: copy the fields, recompute the cache and preview
     * paths, carry over the PDF cache URI, and derive lastChanged from the files on disk.
     */
    private suspend fun updateTabFromData(tabData: BrowserTabData) = withContext(tabUpdateDispatcher)
    {
        // A copy, as the main thread may open or close tabs meanwhile.
        for (tab in tabs.toTypedArray()) {
            if (tab.getWindowId() == tabData.getWindowId()) {
                tab.updateFrom(tabData)
                tab.setCacheLocation(BrowserUtils.getTabThumbnailPath(hsbCoreData, tab))
                tab.setFaviLocation(BrowserUtils.getTabPreviewPath(hsbCoreData, tab))
                tab.setPdfCacheUri(tabData.getPdfCacheUri())

                // A missing or empty preview file clears the favicon location to "" and takes
                // lastChanged from the thumbnail file alone.
                if (!BrowserUtils.isNonEmptyFile(tab.getFaviLocation())) {
                    tab.setFaviLocation("")
                    tab.setLastChanged(BrowserUtils.getFileLastModified(tab.getCacheLocation()))
                } else {
                    // When both files exist, the older timestamp wins. For example, a thumbnail at
                    // 2000 and a preview at 1500 give 1500.
                    var lastChanged = BrowserUtils.getFileLastModified(tab.getCacheLocation())
                    val lastChangedPreview = BrowserUtils.getFileLastModified(tab.getFaviLocation())
                    if (lastChanged >= lastChangedPreview) {
                        lastChanged = lastChangedPreview
                    }
                    tab.setLastChanged(lastChanged)
                }
            }
        }
        // Posts the list, then the incoming tabData (not the merged tab) to that window's update
        // listener, if one exists.
        tabsList.postValue(tabs);
        tabUpdateListeners[tabData.getWindowId()]?.postValue(tabData)
    }

    /**
     * Get-or-create, like getActionData, with null for closed windows.
     */
    private fun getWindowSignalData(windowId: String): MutableLiveData<SignalEvent>? {
        if (closedWindowIds.contains(windowId)) return null;

        var windowListener = windowSignalListeners.get(windowId)
        if (windowListener == null) {
            windowListener = MutableLiveData<SignalEvent>()
        }
        windowSignalListeners.put(windowId, windowListener)
        return windowListener
    }

    /**
     * Removes the tab from the list and the map, marks its id closed and drops its listener maps.
     * The selection then moves left when the closed index is at or before it. For example, with
     * tab 2 selected, closing tab 0 or tab 2 leaves index 1 selected; with tab 0 selected, closing
     * tab 0 leaves -1.
     */
    fun closeTab(index: Int) {
        if (isValidTabIndex(index)) {
            val tabData = tabs.removeAt(index)
            closedWindowIds.add(tabData.getWindowId());
            tabsById.remove(tabData.getWindowId());
            refreshListeners.remove(tabData.getWindowId());
            tabUpdateListeners.remove(tabData.getWindowId());
            progressListeners.remove(tabData.getWindowId());
            actionListeners.remove(tabData.getWindowId());
            windowSignalListeners.remove(tabData.getWindowId());
        }
        if (index <= this.selectedIndex) {
            // The TabSelection posted here has true as its flag, unlike the ones from
            // setSelectedBrowserTab.
            this.selectedIndex--
            selectedTab.postValue(TabSelection(this.selectedIndex, true))
        }
        tabsList.postValue(tabs)
        trackTabCount(tabs.size)
    }

    fun closeCurrentTab() {
        if (isValidTabIndex(this.selectedIndex)) {
            closeTab(this.selectedIndex)
        }
    }

    /**
     * Acts only for the selected, still-open window. It asks observers to reload the preview image
     * of that tab.
     */
    fun refreshTabPage(windowId: String) {
        if (!isValidTabIndex(selectedIndex)) return;
        if (closedWindowIds.contains(windowId)) return;
        if (windowId == tabs[selectedIndex].getWindowId()) {
            Timber.tag(TAG).d("[refreshTabPage] refreshImage for window: $windowId before lookup")
            val activeTabData = tabsById[windowId]
            if (activeTabData != null)
            {
                Timber.tag(TAG).d("[refreshTabPage] refreshImage for window: $windowId about to post")
                refreshImageEvent.postValue(RefreshImageData(true, tab = activeTabData))
            }
        }
    }

    /**
     * Ignored for closed or unknown windows. The value is read back by canGoBack for the selected
     * tab.
     */
    fun setCanGoBack(windowId: String, canGoBack: Boolean) {
        Timber.tag(TAG).d("[setCanGoBack] index:$windowId getCanGoBack = $canGoBack")
        if (closedWindowIds.contains(windowId)) return;
        val tabData = tabsById[windowId];
        if (tabData != null) {
            Timber.tag(TAG).d("[setCanGoBack] SETTING index:$windowId getCanGoBack = $canGoBack")
            tabData.setCanGoBack(canGoBack)
        }
    }

    fun setCanGoForward(windowId: String, canGoForward: Boolean) {
        if (closedWindowIds.contains(windowId)) return;
        val tabData = tabsById[windowId];
        if (tabData != null) {
            tabData.setCanGoForward(canGoForward)
        }
    }

    /**
     * Valid indices are 0 to tabs.size - 1. For example, with 3 tabs, -1 and 3 are rejected.
     */
    private fun isValidTabIndex(i: Int): Boolean {
        return (i > -1) && (i < tabs.size)
    }

    /**
     * Scans the ordered list. tabsById holds the same ids, so a map lookup would give the same
     * answer.
     */
    fun hasWindow(windowId: String): Boolean {
        for (tab in tabs) {
            if (tab.getWindowId() == windowId) {
                return true
            }
        }
        return false
    }

    /**
     * Copies the fields into every tab with a matching id, posts the list and the incoming data,
     * and re-selects the tab if it is the selected one. Re-selecting re-posts selectedTabData and
     * the lock state for it.
     */
    private fun updateBrowserTabDataFast(tabData: BrowserTabData) {

        Timber.tag(TAG).d("[updateBrowserTabDataFast] updating tabId: " + tabData.getWindowId() + "  title:" + tabData.getWindowTitle())

        for (tab in tabs) {
            if (tab.getWindowId() == tabData.getWindowId()) {
                tab.updateFrom(tabData)
            }
        }
        tabsList.postValue(tabs)
        val liveDataUpdateTab = tabUpdateListeners[tabData.getWindowId()]
        if (liveDataUpdateTab != null) {
            liveDataUpdateTab.postValue(tabData)
        }

        if (tabs.size > this.selectedIndex && this.selectedIndex > -1) {
            val selectedTabData = tabs.get(this.selectedIndex)
            if (selectedTabData.getWindowId() == tabData.getWindowId()) {
                // autoTabSelector true forces a new TabSelection post even though the index is
                // unchanged.
                setSelectedBrowserTab(this.selectedIndex, true)
            }
        }
    }

    /**
     * Stores the index even when it is invalid. A TabSelection is posted when forced or when the
     * index differs from the last one. For example, if the last selection is index 1, selecting 1
     * with false posts nothing. getValue reflects only delivered values, so a postValue still
     * queued is not seen in this comparison.
     */
    fun setSelectedBrowserTab(selectedIndex: Int, autoTabSelector: Boolean) {
        Timber.tag(TAG).d("[setSelectedBrowserTab] selected index for window: " + selectedIndex + ".");

        this.selectedIndex = selectedIndex;
        val lastSelection = selectedTab.getValue()
        if (autoTabSelector ||
                ((lastSelection == null) || (lastSelection.index != selectedIndex))) {
            selectedTab.postValue(TabSelection(this.selectedIndex, false))
        }
        // Only a valid index pushes the tab data and the SSL lock state. A tab whose state is null
        // leaves the lock as it was.
        if (isValidTabIndex(this.selectedIndex)) {
            selectedTabData.postValue(tabs[this.selectedIndex])
            val id = tabs[this.selectedIndex].getWindowId()

            val tabData = tabsById[id]
            if (tabData != null) {
                val sslSafe = tabData.getMSSLSafe()
                if (sslSafe != null) setLockVisibility(sslSafe)
            }
        }
    }

    fun hasTabs(): Boolean {
        return (tabs.size > 0)
    }

    /**
     * The JPEG preview save runs in viewModelScope, so it is cancelled if the ViewModel is cleared
     * before it finishes.
     */
    fun cacheBitmap(bitmap: Bitmap, data: BrowserTabData) {
        Timber.tag(TAG).d("[cacheBitmap] caching for " + data.getWindowId())
        viewModelScope.launch {
            BrowserUtils.saveTabPreviewJpeg(hsbCoreData, bitmap, data)
        }
    }

    /**
     * Saves the PNG preview and, when the tab has a URL, a favicon keyed by that URL. Both saves
     * run in one coroutine, preview first.
     */
    fun updateTabBitmap(bitmap: Bitmap, data: BrowserTabData) {
        viewModelScope.launch {
            BrowserUtils.saveTabPreviewPng(hsbCoreData, bitmap, data, false)
            val url = data.getWindowUrl()
            if (url != null) {
                BrowserUtils.saveFaviconBitmap(hsbCoreData, bitmap, url, false)
            }
        }
    }

    /**
     * A page's icon handed over by hsbjsi.favicon, as a data URL or bare base64 image. It becomes
     * the tab's favicon and preview, like an icon the WebView reports.
     */
    fun updateFavicon(faviconData: String, windowId: String) {
        // substringAfter returns the whole string when "base64," is absent, so a bare base64
        // string decodes unchanged. Invalid base64 throws IllegalArgumentException, and the icon
        // is then silently ignored.
        val bytes = try {
            android.util.Base64.decode(faviconData.substringAfter("base64,"), android.util.Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            return
        }
        // decodeByteArray returns null for bytes that are not an image. An unknown window id is
        // ignored as well.
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return
        tabsById[windowId]?.let { updateTabBitmap(bitmap, it) }
    }

    /**
     * A service page names itself through hsbjsi.serviceInfo: the tabs showing that service's path
     * take its display name as their title.
     */
    fun updateServiceInfo(displayValue: String, logoUrl: String, servicePath: String) {
        // Tabs without a URL are skipped. The match is a plain prefix test, so a servicePath of
        // "/svc" matches both "/svc/inbox" and "/svcx". An empty displayValue changes no title.
        // Each matching tab goes through updateTabData, which posts per tab.
        for (tab in tabs) {
            val path = tab.getWindowUrl()?.let { Uri.parse(it).path } ?: continue
            if (displayValue.isNotEmpty() && path.startsWith(servicePath)) {
                tab.setWindowTitle(displayValue)
                updateTabData(tab)
            }
        }
    }

    /**
     * The blob is handed to savePdfBlob with the pdfblobcache folder under the core cache
     * directory. Closed windows are skipped before any work starts.
     */
    fun cachePdfBlob(b64EncodedBlobText: String, windowId: String) {
        if (closedWindowIds.contains(windowId)) return;
        val scope = viewModelScope;
        val context = getApplication<HSBApplication>();
        val filePath = hsbCoreData.getCacheDir() + "/" + "pdfblobcache";
        scope.launch {
            savePdfBlob(b64EncodedBlobText, context, this@MainWebViewModel, windowId, filePath)
        }
    }

    /**
     * Downloads fileUrl to its PDF cache path with a fresh DownloadTask. Only non-null header
     * values are copied, and none are copied if getHeaders returns null. The task's state changes
     * are handled by a DownloadStateCollector bound to this window.
     */
    fun loadFileUrl(fileUrl: String, windowId: String, headers: Map<String, String>?) {
        if (closedWindowIds.contains(windowId)) return;

        val path = BrowserUtils.getPdfCachePath(hsbCoreData, fileUrl)

        val downloadTask = DownloadTask(
            fileUrl,
            path,
            DownloadTask.currentTime(),
            DownloadStatus.UNSET,
            windowId = windowId
        );
        if (headers != null) {
            for (header in headers.keys) {
                val value = headers[header]
                if (value != null) {
                    downloadTask.getHeaders()?.put(header, value)
                }
            }
        }
        val scope = viewModelScope;
        scope.launch {
            val downloads = downloader.download(downloadTask);
            val dataFlowCollector = DownloadStateCollector(this@MainWebViewModel, downloadTask, windowId);
            // collect suspends until the download flow completes, so each download keeps one
            // coroutine busy for its whole run.
            downloads.collect(dataFlowCollector);
        }
    }

    /**
     * Runs on IO and reads pendingUrl when it runs, not when the call was made. Progress is posted
     * as 10 before the request and 100 after it. A missing content type becomes "".
     */
    private suspend fun fetchContentType(): String = withContext(Dispatchers.IO) {
        var contentType : String

        postProgressState(true, 10)
        val data = fcmsssoRepository.fetchHeaders(pendingUrl, 15000L);

        contentType =  data.contentType ?: ""

        postProgressState(true, 100)
        Timber.tag(TAG).d("Content-Type: $contentType")

        contentType
    }

    /**
     * An empty checkUrl skips the network and reports success. Otherwise a HEAD status of 400 or
     * more reports failure, so 399 succeeds and 404 fails; a malformed URL or an IOException also
     * reports failure. A null checkUrl is not treated as empty and goes on to fetchHead.
     */
    private suspend fun checkUrlStatus(): ServiceCheckResult = withContext(Dispatchers.IO) {
        if (checkUrl?.isEmpty() == true) {
            Timber.tag(TAG).d("Check URL is empty. Skip status checking")

            newServiceCheckTaskWithCheck()

        } else {
            try {
                val data = fcmsssoRepository.fetchHead(checkUrl, 5000L)
                if (data.code >= 400) {
                    newServiceCheckTask()
                } else {
                    newServiceCheckTaskWithCheck()
                }
            } catch (e: MalformedURLException) {
                e.printStackTrace()
                newServiceCheckTask()
            } catch (e: IOException) {
                e.printStackTrace()
                newServiceCheckTask()
            }
        }
    }

    /**
     * Stores the request in the shared slot and posts an OK/Cancel prompt whose text includes the
     * permission name. The answer is handled under GPS_PERMISSION_REQUEST_ID.
     */
    fun postPermissionSignal(permissionRequest: PermissionRequestInfo) {
        this.permissionRequest = permissionRequest;

        val options = listOf(
            PromptStream.PromptOption(OK_BUTTON_TAG, "", R.string.buttonOK),
            PromptStream.PromptOption(CANCEL_BUTTON_TAG, "", R.string.buttonCancel))

        val inputData = PromptStream(
            PromptStream.PromptType.BUTTON_SELECT,
            GPS_PERMISSION_REQUEST_ID,
            messageResId = null,
            titleResId = null,
            message = StringResources.format(
                this,
                R.string.request_gps_permissions,
                permissionRequest.getPermissionName()
            ),
            options = options
        )
        inputDialogEvent.postValue(inputData);
    }

    fun setDeviceLock(device: Boolean) {
        deviceLockEvent.postValue(SignalEvent(device))
    }

    /**
     * Holds the last clipboard URL that raised clipboardEvent. Reading the same URL again raises
     * nothing.
     */
    private var lastClipboardText = "";
    // Method to read the clipboard and check the URL
    fun copyFromClipboard() {
        Timber.tag("ConfigVM").d("Copy from clipboard");
        val clipboardText = readClipboardUrl()
        if (!clipboardText.isNullOrEmpty() && clipboardText != lastClipboardText) {
            lastClipboardText = clipboardText;
            // The signal carries no URL. openClipboardUrl reads the clipboard again when the
            // REQUEST_LINK_FROM_CLIPBOARD_ID prompt is accepted.
            clipboardEvent.postValue(SignalEvent(true))
        }
    }

    /**
     * The string resources are resolved now. A null title gives a dialog without a title.
     */
    fun showErrorDialog(title: Int?, message: Int) {
        dialogEvent.postValue(
            DisplayMessage(
                DisplayMessage.DisplayType.DIALOG,
                title?.let { StringResources.get(this, it) },
                StringResources.get(this, message),
                null
            )
        )
    }

    /**
     * Sends a single SHOW_ERROR_PAGE action to the window's action LiveData. It is dropped when
     * the window is closed.
     */
    internal fun postErrorPage(
        windowId: String,
        header: Int?,
        body: String?,
        errorMsg: String?
    ) {
        val actionDataList = ActionList()
        val actions = actionDataList.list

        val data = ActionItem(
            ActionItem.Type.SHOW_ERROR_PAGE,
            errorMsg,
            body,
            header
        )
        actions.add(data)
        val actionData = getActionData(windowId)
        actionData?.postValue(actionDataList)
    }

    private fun postDialog(title: String?, message: String?) {
        dialogEvent.postValue(
            DisplayMessage(
                DisplayMessage.DisplayType.DIALOG,
                title,
                message,
                null
            )
        )
    }

    /**
     * Downloads a zip to its cache path. The window is registered in pendingWindows with the
     * task's start time, so cancelDownload can find the download id. Headers are copied as in
     * loadFileUrl.
     */
    fun openDownloadedFile(fileUrl: String, windowId: String, headers: Map<String, String>?) {
        if (closedWindowIds.contains(windowId)) return;
        val path = BrowserUtils.getZipCachePath(hsbCoreData, fileUrl)
        val sTime = DownloadTask.currentTime()
        val downloadTask = DownloadTask(
            fileUrl,
            path,
            sTime, DownloadStatus.UNSET, windowId = windowId
        );

        if (headers != null) {
            for (header in headers.keys) {
                val value = headers[header]
                if (value != null) {
                    downloadTask.getHeaders()?.put(header, value)
                }
            }
        }
        // Registered before the coroutine starts, so a cancel that arrives right after this call
        // still finds the entry.
        putPendingWindow(windowId, ZipCache(sTime, fileUrl, path))
        val scope = viewModelScope;
        scope.launch {
            val downloads = downloader.download(downloadTask);
            val dataFlowCollector = PdfDownloadStateCollector(this@MainWebViewModel, windowId, downloadTask);
            downloads.collect(dataFlowCollector);
        }
    }

    /**
     * The flag is false when the service check failed, true when it passed or was skipped.
     */
    private fun newServiceCheckTask(): ServiceCheckResult = ServiceCheckResult(this.serviceUrl, false)

    private fun newServiceCheckTaskWithCheck(): ServiceCheckResult = ServiceCheckResult(this.serviceUrl, true);

    /**
     * openedUriEvent is also exposed as fileChooserResult, so observers of either one receive this
     * URI.
     */
    fun openUri(openedUri: Uri) {
        openedUriEvent.postValue(OpenedUri(openedUri))
    }

    /**
     * A null message falls back to the text of the defaultMessage resource.
     */
    fun showDialog(title: Int?, message: String?, defaultMessage: Int) {
        dialogEvent.postValue(
            DisplayMessage(
                DisplayMessage.DisplayType.DIALOG,
                title?.let { StringResources.get(this, it) },
                message ?: StringResources.get(this, defaultMessage),
                null
            )
        )
    }

    fun emitRefreshEvent() {
        refreshEvent.postValue(SignalEvent(true))
    }

    fun storeFormData(
        username: String?,
        password: String?,
        url: String?
    ) {

        // Any result other than "{}" means form data is already stored for this page, so it is
        // updated without asking. Otherwise the data waits in pendingFormData until the save
        // prompt is answered.
        if (credentials.readFormData(url) != "{}") {
            credentials.storeFormDataUsernameAndPassword(username, password, url)

            return
        }

        // The prompt's answer arrives in handleInputResponse under SAVE_CREDENTIALS_REQUEST_ID,
        // which stores or discards this pending data.
        pendingFormData = PendingFormData(username, password, url)
        val options = listOf(
            PromptStream.PromptOption(OK_BUTTON_TAG, "", R.string.buttonOK),
            PromptStream.PromptOption(CANCEL_BUTTON_TAG, "", R.string.buttonCancel)
        )

        val inputData = PromptStream(
            PromptStream.PromptType.BUTTON_SELECT,
            SAVE_CREDENTIALS_REQUEST_ID,
            messageResId = R.string.msg_confirm_save_password,
            options = options
        )
        inputDialogEvent.postValue(inputData)

    }

    /**
     * Accepting this prompt makes handleInputResponse read the clipboard again and open its URL in
     * a new tab.
     */
    fun requestClipboardLink() {
        val options = listOf(
            PromptStream.PromptOption(OK_BUTTON_TAG, "", R.string.buttonOK),
            PromptStream.PromptOption(CANCEL_BUTTON_TAG, "", R.string.buttonCancel)
        )
        val inputData = PromptStream(
            PromptStream.PromptType.BUTTON_SELECT,
            REQUEST_LINK_FROM_CLIPBOARD_ID,
            messageResId = R.string.request_use_clipboard_link,
            options = options
        )
        inputDialogEvent.postValue(inputData)
    }

    fun emitDownloadEvent() {
        downloadCompleteEvent.postValue(SignalEvent(true))
    }

    fun emitBackEvent() {
        backEvent.postValue(SignalEvent(true))
    }

    fun emitPageRequest() {
        pageRequest.postValue(SignalEvent(true))
    }

    /**
     * Global MIME list, separate from the per-window lists that postMimeTypes fills.
     */
    fun emitMimeTypes(mimeTypes: List<String>) {
        mimeTypesEvent.postValue(MimeTypeList(mimeTypes))
    }

    fun getDeviceLockData(): LiveData<SignalEvent> {
        return deviceLockEvent
    }

    // Method to set and observe reload event
    fun observeReloadListener(windowId: String): LiveData<TabRefreshMessage> {
        Timber.tag(TAG).d("[listenForReload] [window:$windowId] attaching listener for: $windowId")

        var refreshListener : MutableLiveData<TabRefreshMessage>? = refreshListeners[windowId]

        if (refreshListener == null) {
            refreshListener = MutableLiveData<TabRefreshMessage>()
        }
        refreshListeners[windowId] = refreshListener;

        return refreshListener
    }

    fun getSkipLoginData(): LiveData<SignalEvent> {
        return skipLoginEvent
    }

    fun getPermissionGrantedData(): MutableLiveData<PermissionRequestInfo> {
        return permissionGranted
    }

    fun getCloseDrawerData(): LiveData<SignalEvent> {
        return closeDrawerEvent
    }

    // Method to notify the ViewModel to close the drawer
    fun triggerCloseDrawer() {
        Timber.tag(TAG).d("Executed delayed close tab drawer");
        viewModelScope.launch {
            delay(500)
            closeDrawerEvent.postValue(SignalEvent(true));
        }
    }

    fun getInputDialogData(): LiveData<PromptStream> {
        return inputDialogEvent
    }

    fun getCertificateData(): LiveData<ClientCertResponse> {
        return certificate;
    }

    fun getRefreshImageData(): LiveData<RefreshImageData> {
        return refreshImageEvent;
    }

    fun getDialogData(): LiveData<DisplayMessage> {
        return dialogEvent;
    }

    /**
     * Stores the request again and sends the result to that window's signal LiveData. A closed
     * window drops it.
     */
    fun postCompletePermissionRequest(
        request: PermissionRequestInfo,
        resultData: SignalEvent
    ) {
        permissionRequest = request;
        val mData = getWindowSignalData(request.getWindowId())
        if (mData != null) {
            mData.postValue(resultData);
        }
    }

    /**
     * Same shape as postPermissionSignal, but with the video message and
     * VIDEO_PERMISSION_REQUEST_ID, so the answer goes through the video branch of
     * handleInputResponse.
     */
    fun setPermissionRequests(permissionRequest: PermissionRequestInfo) {
        this.permissionRequest = permissionRequest;
        Timber.tag(TAG)
            .i("[setPermissionRequests] permissionRequest: $permissionRequest")
        var options = listOf(
            PromptStream.PromptOption(OK_BUTTON_TAG, "", R.string.buttonOK),
            PromptStream.PromptOption(CANCEL_BUTTON_TAG, "", R.string.buttonCancel)
        )

        var inputData = PromptStream(
            PromptStream.PromptType.BUTTON_SELECT,
            VIDEO_PERMISSION_REQUEST_ID,
            messageResId = null,
            titleResId = null,
            message = StringResources.format(
                this,
                R.string.request_video_permissions,
                permissionRequest.getPermissionName()
            ),
            options = options
        )

        inputDialogEvent.postValue(inputData);
    }

    // Function to read the URL from clipboard
    private fun readClipboardUrl(): String? {
        val context: Context = getApplication<Application>()
        try {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = clipboard.primaryClip
            if (clip != null && clip.getItemCount() != 0) {
                val text = clip.getItemAt(0).getText().toString()
                if (URLUtil.isValidUrl(text)) {
                    return text
                }
            }
        } catch (npe: NullPointerException) {
            // no usable clipboard content
        }

        return null
    }

    /**
     * Opens the URL as a new selected tab with no opener window.
     */
    private fun openClipboardUrl() {
        val clipboardUrl: String? = readClipboardUrl()
        if (clipboardUrl != null) {
            openNewWindow(clipboardUrl, select = true)
        }
    }

    /**
     * Returns the single shared slot, so the result is the same for every windowId.
     */
    fun getPermissionRequest(windowId: String): PermissionRequestInfo? {
        return permissionRequest;
    }


    fun setHostState(host: String, completed: Int) {
        hostState.postValue(HostState(host, completed))
    }

    /**
     * Sets checkUrl to "", so checkUrlStatus reports success for serviceUrl without any request.
     */
    fun startServiceCheck(serviceUrl: String) {
        Timber.tag(TAG).d("Create ConnectedServiceCheckTask WITHOUT check url")
        this.serviceUrl = serviceUrl
        checkUrl = ""
        viewModelScope.launch {
            val data = checkUrlStatus()
            serviceCheckResult.postValue(data)
        }
    }

    /**
     * Both URLs live in shared fields that are read later on IO, so a second call made before the
     * first check runs can change what the first check uses.
     */
    fun startServiceCheckWithUrl(serviceUrl: String, checkUrl: String) {
        Timber.tag(TAG).d("Create ConnectedServiceCheckTask with check url: %s", checkUrl)
        this.serviceUrl = serviceUrl
        this.checkUrl = checkUrl
        viewModelScope.launch {
            val data = checkUrlStatus()
            serviceCheckResult.postValue(data)
        }
    }

    fun getMessageData(): LiveData<TextMessage> {
        return messages
    }

    fun getPermissionStateData(): LiveData<ProgressState> {
        return permissionState
    }

    fun getActionEventData(): LiveData<ActionList> {
        return actionEvent
    }

    fun getSelectedTab(): LiveData<TabSelection> {
        return selectedTab
    }

    fun getTabsList(): LiveData<MutableList<BrowserTabData>> {
        return tabsList
    }

    fun isLoading(): Boolean {
        return loading
    }

    fun setLoading(isLoading: Boolean) {
        this.loading = isLoading
    }

    /**
     * The progress is also sent as text, so 10 becomes "10".
     */
    private fun postProgressState(loading: Boolean, progress: Int) {
        permissionState.postValue(ProgressState(loading, progress, progress.toString()))
    }

    fun getRefreshData(): LiveData<SignalEvent> {
        return refreshEvent
    }

    override fun onCleared() {
        super.onCleared()
    }

    fun getDownloadCompleteData(): LiveData<SignalEvent> {
        return downloadCompleteEvent
    }

    fun getPageRequestData(): LiveData<SignalEvent> {
        return pageRequest
    }

    fun getOpenedUriData(): LiveData<OpenedUri> {
        return openedUriEvent
    }

    fun getMimeTypesData(): LiveData<MimeTypeList> {
        return mimeTypesEvent
    }

    fun getAnalyticsData(): LiveData<AnalyticsEvent> {
        return analyticsEvent
    }

    fun getHostStateData(): LiveData<HostState> {
        return hostState
    }

    fun getSslLockData(): LiveData<SslLockState> {
        return sslLock
    }

    fun getServiceCheckLiveData(): LiveData<ServiceCheckResult> {
        return serviceCheckResult
    }

    fun getClipboardData(): LiveData<SignalEvent> {
        return clipboardEvent
    }

    /**
     * With communicate true, the user is asked first and clearTabs runs only on OK in
     * handleInputResponse. With false, the tabs are cleared at once.
     */
    fun closeAllTabs(communicate: Boolean) {
        if (communicate) {
            val options = listOf(
                PromptStream.PromptOption(OK_BUTTON_TAG, "", R.string.buttonOK),
                PromptStream.PromptOption(CANCEL_BUTTON_TAG, "", R.string.buttonCancel)
            )
            val prompt = PromptStream(
                PromptStream.PromptType.BUTTON_SELECT,
                CLOSE_ALL_TABS_REQUEST_ID,
                messageResId = R.string.confirm_close_tabs,
                options = options
            )
            inputDialogEvent.postValue(prompt)
        } else {
            clearTabs()
        }
    }

    /**
     * Empties the list and the map, posts the empty list and records a count of 0. The listener
     * maps, closedWindowIds and selectedIndex are left as they are.
     */
    private fun clearTabs() {
        Timber.tag(TAG).d("[clearTabs] removing all tabs")
        tabs.clear()
        tabsById.clear()
        tabsList.postValue(tabs)
        trackTabCount(0)
    }

    /**
     * Lists the zip's entry names and posts a ZipListing for the window. A failure to read posts a
     * generic error dialog and a ZipListing with ok false. Whether label was set decides both the
     * listing posted and the analytics result: "ValidFile", "InvalidZipFile" after a ZipException,
     * or "InvalidFile" otherwise.
     */
    fun handleDownloadedZip(windowId: String, downloadedUri: String, sourceDomain: String) {
        if (closedWindowIds.contains(windowId)) return;
        val zipFile = File(downloadedUri)
        val nodes = mutableListOf<TreeNode>()
        var label : String? = null;
        var isEncrypted : Boolean = false;
        try {
            ZipFile(zipFile).use { zf ->
                label = zf.name.substringAfterLast("/")
                val entries = zf.entries()
                entries.toList().forEach { zipEntry: ZipEntry ->
                    // macOS resource fork files are left out, directories are always listed
                    if (zipEntry.isDirectory || !zipEntry.name.startsWith("__MACOSX")) {
                        nodes += TreeNode(zipEntry.name, zipEntry.isDirectory)
                    }

                }
            }
            // Sorts by name ignoring case. For example, "Readme.txt", "docs/" and "b.pdf" become
            // "b.pdf", "docs/", "Readme.txt".
            nodes.sortWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.name })

        } catch (ise: IllegalStateException) {
            Timber.tag(TAG).e("[loadZipListingFromFile] failed to read zip file listing [ise]", ise)
            postDialog(StringResources.get(this, R.string.error_title_generic), StringResources.get(this, R.string.cannot_open_file))
        } catch (ie: IllegalArgumentException) {
            Timber.tag(TAG).e("[loadZipListingFromFile] failed to read zip file listing [IllegalArgumentException] " + ie.localizedMessage + " \n" + ie.stackTrace, ie)
            postDialog(StringResources.get(this, R.string.error_title_generic), StringResources.get(this, R.string.cannot_open_file))
        } catch (ze: ZipException) {
            Timber.tag(TAG).e("[loadZipListingFromFile] failed to read zip file listing due to Zip Error (probably Encrypted)", ze)
            postDialog(StringResources.get(this, R.string.error_title_generic), StringResources.get(this, R.string.cannot_open_file))
            isEncrypted = true;
        } catch (e: Exception) {
            val className = e.javaClass.simpleName;
            Timber.tag(TAG).e("[loadZipListingFromFile] failed to read zip file listing ($className)", e)
            postDialog(StringResources.get(this, R.string.error_title_generic), StringResources.get(this, R.string.cannot_open_file))
        }
        // label is set only once ZipFile has opened the file, so a file that could not be opened
        // falls through to the run branch.
        label?.let {
            postZipListing(windowId, ZipListing(it, true, nodes));
            trackFileOpen("ZipFile", "ValidFile", sourceDomain)
        } ?: run {
            postZipListing(windowId, ZipListing("", false, nodes));
            if (isEncrypted){
                trackFileOpen("ZipFile", "InvalidZipFile", sourceDomain)
            } else {
                trackFileOpen("ZipFile", "InvalidFile", sourceDomain)
            }
        }
    }

    fun observeZipListing(windowId: String): LiveData<ZipListing> {
        return getZipListingData(windowId)
    }

    /**
     * Get-or-create. postZipListing does the closed-window check before calling it.
     */
    private fun getZipListingData(windowId: String): MutableLiveData<ZipListing> {
        var zipListingData = zipListingListeners.get(windowId)
        if (zipListingData == null) {
            zipListingData = MutableLiveData<ZipListing>()
        }
        zipListingListeners.put(windowId, zipListingData)
        return zipListingData
    }

    private fun postZipListing(windowId: String, zipListing: ZipListing) {
        if (closedWindowIds.contains(windowId)) return;
        getZipListingData(windowId).postValue(zipListing)
    }

    /**
     * Attaches the ZipCache to every tab with this id, then notifies observers the same way
     * updateBrowserTabDataFast does, but posts the tab itself. If no tab matches, nothing is
     * posted.
     */
    internal fun applyWindowInfo(id: String, winInfo: ZipCache) {
        var matchingTab: BrowserTabData? = null
        for (tab in tabs) {
            if (tab.getWindowId() == id) {
                tab.setZipCacheData(winInfo)
                matchingTab = tab
            }
        }
        if (matchingTab != null) {
            tabsList.postValue(tabs)
            val liveDataUpdateTab = tabUpdateListeners[id]
            if (liveDataUpdateTab != null) {
                liveDataUpdateTab.postValue(matchingTab)
            }
            if (tabs.size > this.selectedIndex && this.selectedIndex > -1) {
                val selectedTabData = tabs.get(this.selectedIndex)
                if (selectedTabData.getWindowId() == matchingTab.getWindowId()) {
                    setSelectedBrowserTab(this.selectedIndex, true)
                }
            }
        }
    }

    fun observeProgress(windowId: String): LiveData<Int> {
        return getProgressData(windowId)
    }

    /**
     * Get-or-create, with no closed-window check. closeTab removes the entry again.
     */
    fun observeTabUpdates(windowId: String): LiveData<BrowserTabData> {
        var liveData = tabUpdateListeners.get(windowId)
        if (liveData == null) {
            liveData = MutableLiveData<BrowserTabData>()
        }
        tabUpdateListeners.put(windowId, liveData)
        return liveData
    }

    /**
     * Synchronized on the ViewModel instance. The list holds pendingUrl first and the MIME type
     * second; for example, url u with "application/pdf" gives [u, "application/pdf"]. An empty
     * content type from fetchContentType is still added.
     */
    @Synchronized
    private fun postMimeTypes(windowId: String, mimeType: String?) {
        if (closedWindowIds.contains(windowId)) return;
        postProgressState(false, 100);
        val errorList = ArrayList<String>();
        val url = pendingUrl
        if (url != null) errorList.add(url);
        if (mimeType != null) errorList.add(mimeType);
        getMimeListData(windowId).postValue(MimeTypeList(errorList));
    }

    fun observeMimeTypes(windowId: String): LiveData<MimeTypeList> {
        return getMimeListData(windowId)
    }

    private fun getMimeListData(windowId: String): MutableLiveData<MimeTypeList> {
        var mimeLiveData = mimeListeners.get(windowId)
        if (mimeLiveData == null) {
            mimeLiveData = MutableLiveData<MimeTypeList>()
        }
        mimeListeners.put(windowId, mimeLiveData)
        return mimeLiveData
    }

    fun observeActionList(windowId: String): LiveData<ActionList>? {
        return getActionData(windowId)
    }

    fun observeWindowSignals(windowId: String): LiveData<SignalEvent>? {
        return getWindowSignalData(windowId)
    }

    /**
     * pendingUrl is set before the coroutine starts, because fetchContentType and postMimeTypes
     * read it from the field.
     */
    fun fetchMimeType(windowId: String, url: String) {
        pendingUrl = url
        viewModelScope.launch {
            val contentType = fetchContentType();
            postMimeTypes(windowId, contentType);
        }
    }

    fun showErrorMessage(textId: Int) {
        messages.postValue(TextMessage(StringResources.get(this, textId)));
    }

    fun showMessage(message: String) {
        messages.postValue(TextMessage(message));
    }

    fun setWindowActionList(windowId: String, actionList: ActionList) {
        Timber.tag(TAG).d("[setActionListData] winId: $windowId newURL actions: $actionList")

        getActionData(windowId)?.postValue(actionList)
    }


    /**
     * Targets the selected tab. With no valid selection, the list is dropped.
     */
    fun setActionListData(actionList: ActionList) {
        Timber.tag(TAG).d("[setActionListData] newURL actions: $actionList")

        if (isValidTabIndex(selectedIndex)) {
            getActionData(tabs[selectedIndex].getWindowId())?.postValue(actionList);
        }
    }

    // Notify each webview when download complete
    fun addDownloadedFile(windowId: String, downloadedUrl: String, description: String) {
        // A ".zip" suffix, matched case-sensitively, selects LOAD_ZIP_FILE; anything else,
        // including "a.ZIP", is treated as a PDF.
        if (closedWindowIds.contains(windowId)) return;

        val dataList = ActionList()
        val dataType: ActionItem.Type
        if (downloadedUrl.endsWith(".zip")) {
            dataType = ActionItem.Type.LOAD_ZIP_FILE
        } else {
            dataType = ActionItem.Type.LOAD_PDF_FILE
        }
        val data = ActionItem(dataType, downloadedUrl, description = description)
        dataList.list.add(data)
        getActionData(windowId)?.postValue(dataList)
    }

    /**
     * Handle form data
     * @param windowId window id
     * @param url  page url
     */
    fun handleWebviewFormData(windowId: String, url: String) {
        // On the login URL, this builds actions that fill in the saved username and password and
        // hook the form's submit. On other pages, it injects FormManager.js, but only when the
        // save_formdata preference exists.
        Timber.tag(TAG).d("[handleWebviewFormData] winId $windowId url: $url")

        val dataList = ActionList()
        if (ServerUrls.isLoginUrl(url)) {
            Timber.tag(TAG).d("[handleWebviewFormData] saving password directly?")
            val usernamePasswordObject = credentials.readSSOUsernameAndPassword();
            val usernameToSubmit = usernamePasswordObject.get("username")
            val passwordToSubmit = usernamePasswordObject.get("password")

            // Only the presence of a stored value is tested, not its content.
            val savedUsername = PreferencesManager.getInstance()?.getString("autofill_username") != null;

            val savedPassword = PreferencesManager.getInstance()?.getString("autofill_password") != null;


            if (usernameToSubmit != null && savedUsername) {
                // The value is escaped before it goes inside the single-quoted JavaScript string
                // literal.
                val sanitizedUsername = JsEscaper.escape(usernameToSubmit);
                val fillUserScript = String.format("javascript:\$('#login_user').val('%s')", sanitizedUsername)
                val autofillAction =
                    ActionItem(ActionItem.Type.EXECUTE_JAVASCRIPT, fillUserScript)
                dataList.list.add(autofillAction)
            }
            if (passwordToSubmit != null && savedPassword) {
                val sanitizedPassword = JsEscaper.escape(passwordToSubmit)
                val fillPasswordScript = String.format("javascript:\$('#login_pwd').val('%s')", sanitizedPassword)
                val autofillActionPass =
                    ActionItem(ActionItem.Type.EXECUTE_JAVASCRIPT, fillPasswordScript)
                dataList.list.add(autofillActionPass)
            }
            // On submit, the entered username and password are reported through a JavaScript
            // alert, joined by the @@HSBJSALERT@@ marker.
            val autofillRequestScript = "javascript:\$('#login_form').submit(function() { alert(\$('#login_user').val() + '@@HSBJSALERT@@' + \$('#login_pwd').val()); return true;});"
            val autofillRequestAction =
                ActionItem(ActionItem.Type.EXECUTE_JAVASCRIPT, autofillRequestScript)
            dataList.list.add(autofillRequestAction)
            // The submit hook is added unconditionally, so on this branch the list is never empty
            // at this point.
            if (dataList.list.isNotEmpty()) {
                getActionData(windowId)?.postValue(dataList)
            }
        } else {
            val formPreference = PreferencesManager.getInstance()?.getString("save_formdata");

            if (formPreference != null) {
                // load form manager
                viewModelScope.launch {
                    val formManagerJS = loadAssetText("FormManager.js");
                    if (formManagerJS != null) dataList.list.add(
                        ActionItem(
                            ActionItem.Type.EXECUTE_JAVASCRIPT,
                            formManagerJS
                        )
                    )
                    if (dataList.list.isNotEmpty()) {
                        getActionData(windowId)?.postValue(dataList)
                    }
                }
            }
        }

    }

    /**
     * Sends the value as a SHOW_PROGRESS action to the window, not through the per-window Int
     * progress LiveData.
     */
    fun postProgressUpdate(windowId: String, showPerVal: Double) {
        if (closedWindowIds.contains(windowId)) return;
        val dataList = ActionList()
        val dataType = ActionItem.Type.SHOW_PROGRESS
        val data = ActionItem(dataType, progress = showPerVal)
        dataList.list.add(data)
        getActionData(windowId)?.postValue(dataList)
    }

    private fun putPendingWindow(id: String, winInfo: ZipCache) {
        pendingWindows[id] = winInfo;
    }

    internal fun removePendingWindow(id: String): ZipCache? {
        return pendingWindows.remove(id);
    }

    /**
     * The start time stored in the ZipCache doubles as the downloader's id for this window.
     */
    private fun getWindowInfoFromPending(id: String): Long? {
        return pendingWindows[id]?.lastChanged

    }

    /**
     * The lastChanged value of the pending ZipCache serves as the download id passed to
     * downloader.cancel. The pending entry is removed even when no id was found and nothing was
     * cancelled.
     */
    fun cancelDownload(windowId: String?) {
        if (windowId != null) {
            val downloadId = getWindowInfoFromPending(windowId)
            if (downloadId != null) {
                viewModelScope.launch {
                    downloader.cancel(downloadId)
                }
            }
            removePendingWindow(windowId)
        }
    }

    /**
     * A null alias posts ClientCertResponse(null, null, true) at once. Otherwise the chain and the
     * private key for the alias are loaded in a coroutine and posted together.
     */
    fun requestClientCertificate(alias: String?) {
        loadClientCertificate(alias)
    }

    private fun loadClientCertificate(alias: String?) {
        if (alias == null) {
            certificate.postValue(ClientCertResponse(null, null, true))
        } else {
            viewModelScope.launch {
                val context: Context = getApplication<Application>()
                val chain = ClientCertificateHelper.getCertificateChain(context, alias)
                val key = ClientCertificateHelper.getPrivateKey(context, alias)
                certificate.postValue(ClientCertResponse(chain, key))
            }
        }
    }

    // Helper function to load text from assets
    private suspend fun loadAssetText(fileName: String): String? = withContext(Dispatchers.IO) {
        val context = getApplication<HSBApplication>()
        try {
            val stringBuilder = StringBuilder()
            val inputStream = context.getAssets().open(fileName)
            val reader = BufferedReader(InputStreamReader(inputStream))
            var line: String? = null
            while ((reader.readLine().also { line = it }) != null) {
                stringBuilder.append(line)
            }
            reader.close()
            return@withContext stringBuilder.toString()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return@withContext null
    }

    /**
     * The windowId travels inside the prompt, so the answer can target that window. The text field
     * uses a password input type.
     */
    fun requestPdfPassword(windowId: String?) {
        if (closedWindowIds.contains(windowId)) return;

        val options = listOf(
            PromptStream.PromptOption(
                PDF_PASSWORD_TEXTBOX_TAG,
                "",
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            )
        )
        val inputData = PromptStream(
            PromptStream.PromptType.INPUT_DIALOG,
            REQUEST_PDF_PASSWORD_REQUEST_ID,
            windowId,
            R.string.request_pdf_password,
            options = options
        )
        inputDialogEvent.postValue(inputData);
    }

    /**
     * Dispatches on the prompt's request id. tagMap tells which button or field answered. When
     * statusOk is false, most branches do nothing; only the PDF branch acts, by going back.
     */
    override fun handleInputResponse(
        statusOk: Boolean,
        tag: Int,
        tagMap: ArrayMap<String, Any>?
    ) {
        when (tag) {
            SAVE_CREDENTIALS_REQUEST_ID -> {
                if (statusOk) {
                    if (tagMap != null) {
                        if (tagMap.containsKey(OK_BUTTON_TAG)) {
                            // Stored only on OK. Any other button clears the pending data, while
                            // statusOk false leaves it waiting.
                            val info = pendingFormData
                            if (info != null) {
                                credentials.storeFormDataUsernameAndPassword(info.username, info.password, info.url)
                                pendingFormData = null
                            }
                        } else {
                            // save data false
                            pendingFormData = null;
                        }
                    }
                }
            }

            CLOSE_ALL_TABS_REQUEST_ID -> {
                if (statusOk) {
                    if (tagMap != null) {
                        if (tagMap.containsKey(OK_BUTTON_TAG)) {
                            clearTabs()
                        }
                    }
                }
            }

            REQUEST_PDF_PASSWORD_REQUEST_ID -> {
                if (statusOk) {
                    if (tagMap != null) {
                        // When the prompt carried no window id, the selected tab is used. If there
                        // is no valid selection, indexing throws and "" is used as the id.
                        var winId = tagMap.get("com.hennge.pushotp.viewmodel.WINDOW_ID_TAG") as String?;
                        var submittedVal = "";

                        if (winId == null) {
                            winId = try {
                                tabs[selectedIndex].getWindowId();
                            } catch (e: Exception) {
                                // do nothing
                                ""
                            }
                        }

                        try {
                            // A missing value, or one that is not a String, leaves the password as
                            // "".
                            val sv = tagMap[PDF_PASSWORD_TEXTBOX_TAG] as String?
                            if (sv != null) {
                                submittedVal = sv
                            }
                        } catch (e: Exception) {
                            // do nothing
                        }

                        val actionList = ActionList(
                            mutableListOf(
                                ActionItem(ActionItem.Type.RELOAD_PDF_WITH_PASSWORD, submittedVal, executed = false)
                            )
                        );
                        setWindowActionList(winId, actionList);
                    }
                } else {
                    // Cancelling the password prompt asks the selected tab to go back.
                    val actionList = ActionList(
                        mutableListOf(
                            ActionItem(ActionItem.Type.BACK_BUTTON_REQUEST, executed = false)
                        )
                    );
                    setActionListData(actionList)
                }
            }

            // OK passes the request on through permissionGranted and clears the slot. Cancel sends
            // SignalEvent(false) to the requesting window and leaves the slot filled.
            GPS_PERMISSION_REQUEST_ID -> {
                Timber.tag(TAG).i("[handleInputResponse] about to respond to setPermissionRequests")
                if (statusOk) {
                    if (tagMap != null) {
                        if (tagMap.containsKey(OK_BUTTON_TAG)) {
                            val request = permissionRequest
                            if (request != null) {
                                permissionGranted.postValue(request)
                            }
                            permissionRequest = null;
                        } else if (tagMap.containsKey(CANCEL_BUTTON_TAG)) {
                            val request = permissionRequest;
                            if (request != null) {
                                postCompletePermissionRequest(request, SignalEvent(false))
                            }
                        }
                    }
                }

            }

            // Handled exactly like the GPS branch, for prompts from setPermissionRequests.
            VIDEO_PERMISSION_REQUEST_ID -> {
                Timber.tag(TAG).i("[handleInputResponse] about to respond to setPermissionRequests")
                if (statusOk) {
                    if (tagMap != null) {
                        if (tagMap.containsKey(OK_BUTTON_TAG)) {
                            val request = permissionRequest
                            if (request != null) {
                                permissionGranted.postValue(request)
                            }
                            permissionRequest = null;
                        } else if (tagMap.containsKey(CANCEL_BUTTON_TAG)) {
                            val request = permissionRequest;
                            if (request != null) {
                                postCompletePermissionRequest(request, SignalEvent(false))
                            }
                        }
                    }
                }

            }

            // OK opens the clipboard URL, read again at this moment, in a new selected tab.
            REQUEST_LINK_FROM_CLIPBOARD_ID -> {
                if (statusOk) {
                    if (tagMap != null) {
                        if (tagMap.containsKey(OK_BUTTON_TAG)) {
                            openClipboardUrl()
                        } else {
                            tagMap.containsKey(CANCEL_BUTTON_TAG)
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the flag that setCanGoBack stored on the selected tab. It is false when nothing is
     * selected.
     */
    fun canGoBack(): Boolean {
        var canGoBack = false

        if (isValidTabIndex(this.selectedIndex)) {
            val winId = tabs.get(this.selectedIndex).getWindowId();
            val tabData = tabsById[winId];
            if (tabData != null) {
                canGoBack = tabData.getCanGoBack();
            }
            Timber.tag(TAG).d("[getCanGoBack] index:$selectedIndex id:$winId getCanGoBack = $canGoBack")
        }
        return canGoBack
    }

    fun canGoForward(): Boolean {
        var canGoForward = false

        if (isValidTabIndex(this.selectedIndex)) {
            val winId = tabs.get(this.selectedIndex).getWindowId();
            canGoForward = tabsById[winId]?.getCanGoForward() ?: false
        }
        return canGoForward
    }

    /**
     * Returns without acting when the policy sets skipSSO or extra.disableReauth. Otherwise it
     * closes all tabs without a prompt and then posts skipLoginEvent.
     */
    fun skipLoginCallback() {
        Timber.tag(TAG).e("skipLoginCallback Not Debug Mode")

        val entries = browsingPolicy.getEntryList()

        if (entries != null) {
            if (entries.skipSSO) {

                return
            }
        }

        val extra = browsingPolicy.getEntryList()?.extra
        if (extra != null && extra.disableReauth == true) {

            return
        }

        closeAllTabs(false)
        skipLoginEvent.postValue(SignalEvent(true));
    }

    /**
     * Only for URLs that match the anchored https pattern: GmailAttachments.js is read in a
     * coroutine and posted as a JavaScript action for the window, if the asset loaded.
     */
    fun handleGmailAttachments(windowId: String, url: String) {
        if (closedWindowIds.contains(windowId)) return;
        val dataList = ActionList()
        if (Regex("^https://mail.google.com/.*").matches(url)) {
            try {
                viewModelScope.launch {
                    val gmailAttachmentsJS = loadAssetText("GmailAttachments.js");
                    if (gmailAttachmentsJS != null) dataList.list.add(
                        ActionItem(
                            ActionItem.Type.EXECUTE_JAVASCRIPT,
                            gmailAttachmentsJS
                        )
                    )
                    if (dataList.list.isNotEmpty()) {
                        getActionData(windowId)?.postValue(dataList)
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The tenant falls back to "Blank" when no SSO domain is stored. The event carries the open
     * type, the result, the source domain and the tenant.
     */
    private fun trackFileOpen(openType: String, result: String, domain: String) {
        val ssoDomain = credentials.readSSODomain()
        val tenant = ssoDomain ?: "Blank"
        val params = mutableMapOf<String, String>()
        params["file_open_type"] = openType
        params["file_open_result"] = result
        params["file_open_domain"] = domain
        params["file_open_tenant"] = tenant
        val event = AnalyticsEvent("user_file_open_event", params)
        Timber.tag(TAG).d("Zip Analytics: $event")
        analyticsEvent.postValue(event)
    }

    /**
     * Sent on every add, close and clear, with the new count as text.
     */
    private fun trackTabCount(count: Int) {
        val ssoDomain = credentials.readSSODomain()
        val tenant = ssoDomain ?: "Blank"
        val params = mutableMapOf<String, String>()
        params["value"] = count.toString()
        params["analytic_tenant"] = tenant
        val event = AnalyticsEvent("change_tab_count_event", params)
        Timber.tag(TAG).d("Zip Analytics: $event")
        analyticsEvent.postValue(event)
    }

    /**
     * An empty value sends nothing.
     */
    fun trackLoadingDomain(targetURLDomain: String) {
        if (targetURLDomain.isNotEmpty()) {
            val ssoDomain = credentials.readSSODomain()
            val tenant = ssoDomain ?: "Blank"
            val params = mutableMapOf<String, String>()
            params["analytic_loaded_domain"] = targetURLDomain
            params["analytic_tenant"] = tenant
            val event = AnalyticsEvent("loading_domain_event", params)
            analyticsEvent.postValue(event)
        }
    }

    /**
     * redirect_domain is added only when non-null. The tenant goes under file_open_tenant with the
     * same "Blank" fallback.
     */
    fun trackOAuthLogin(host: String, redirectDomain: String?) {
        var tenant = credentials.readSSODomain()
        if (tenant == null) {
            tenant = "Blank"
        }
        val params = mutableMapOf<String, String>()
        if (redirectDomain != null) {
            params["redirect_domain"] = redirectDomain
        }
        params["file_open_tenant"] = tenant
        val event = AnalyticsEvent("oauth_login", params)
        analyticsEvent.postValue(event)
    }

    /**
     * Writes the URL into the tab only when the tab has none yet. It always posts a reload message
     * to the window's refresh listener, if observeReloadListener has created one. The start page
     * is left out of the domain analytics.
     */
    fun navigateCurrentTab(startingUrl: String) {
        val index = selectedIndex
        if (isValidTabIndex(index)) {
            val windowId = tabs[index].getWindowId()
            val currentUrl = tabs[index].getWindowUrl()
            if (currentUrl.isNullOrBlank()) {
                tabs[index].setWindowUrl(startingUrl)
            }
            if (startingUrl != StringResources.get(this, R.string.startpage_url)) {
                trackLoadingDomain(startingUrl)
            }
            refreshListeners[windowId]?.postValue(TabRefreshMessage(startingUrl, true, false, false))
        }
    }

    private val imageChooserEvent : MutableLiveData<List<String>> = MutableLiveData<List<String>>()
    private val fileChooserCancelEvent : MutableLiveData<SignalEvent> = MutableLiveData<SignalEvent>()

    /**
     * A page asks to upload a file of these MIME types; MainActivity opens BaseActivity.pickFile.
     * The chosen file comes back through openUri (fileChooserResult), a cancel through
     * cancelFileChooser (fileChooserCancel).
     */
    fun openImageChooser(mimeTypes: List<String>) {
        // Posts the MIME types as a list; the picker's result returns on fileChooserResult.
        imageChooserEvent.postValue(mimeTypes)
    }

    fun getImageChooserData(): LiveData<List<String>> {
        return imageChooserEvent
    }

    /**
     * Same LiveData as openedUriEvent, so openUri feeds both.
     */
    val fileChooserResult: LiveData<OpenedUri>
        get() = openedUriEvent

    val fileChooserCancel: LiveData<SignalEvent>
        get() = fileChooserCancelEvent

    fun cancelFileChooser() {
        fileChooserCancelEvent.postValue(SignalEvent(true))
    }

    /**
     * The request ids tell prompts apart in handleInputResponse, so each one must be distinct. The
     * button and text-box tags are the keys that handleInputResponse looks up in tagMap.
     */
    companion object {
        const val VIDEO_PERMISSION_REQUEST_ID: Int = 17
        const val SAVE_CREDENTIALS_REQUEST_ID: Int = 23
        const val GPS_PERMISSION_REQUEST_ID: Int = 31

        const val CLOSE_ALL_TABS_REQUEST_ID: Int = 13
        const val REQUEST_LINK_FROM_CLIPBOARD_ID: Int = 29
        const val REQUEST_PDF_PASSWORD_REQUEST_ID: Int = 19
        const val TAG: String = "MainWebVM"
        private const val OK_BUTTON_TAG: String = "com.hennge.pushotp.viewmodel.OK_BUTTON_TAG"
        private const val CANCEL_BUTTON_TAG: String = "com.hennge.pushotp.viewmodel.CANCEL_BUTTON_TAG"
        private const val PDF_PASSWORD_TEXTBOX_TAG: String =
            "com.hennge.pushotp.viewmodel.PDF_PASSWORD_TEXTBOX_TAG"
    }
}
