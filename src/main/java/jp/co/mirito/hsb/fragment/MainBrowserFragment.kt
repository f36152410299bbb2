/*
 * Runs a tabbed browser screen made of a toolbar, a right-hand drawer whose RecyclerView lists the
 * tabs, and a ViewPager2 that holds one page per tab. Menu items, drawer buttons, swipe-to-close
 * and Back become calls on the activity-scoped MainWebViewModel, often as an ActionList of
 * ActionItem requests. The fragment then reacts to the view model's LiveData streams to refresh
 * both adapters, move the pager, set the title and lock icon, and show toasts or dialogs. Views
 * are looked up in onCreateView, where observeViewModel is also called, and are released again in
 * onDestroyView.
 */
package jp.co.mirito.hsb.fragment

import timber.log.Timber
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Canvas
import android.os.Bundle
import android.security.KeyChainAliasCallback
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.addCallback
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.snackbar.Snackbar
import javax.inject.Inject
import jp.co.mirito.hsb.R
import jp.co.mirito.hsb.data.bundle.UrlData
import jp.co.mirito.hsb.viewmodel.MainWebViewModel
import unnamed.ActionItem
import unnamed.ActionList
import unnamed.BrowserPagerAdapter
import unnamed.BrowserTabAdapter
import unnamed.BrowserTabData
import unnamed.BrowserUtils
import unnamed.BrowsingPolicy
import unnamed.BundleUtils
import unnamed.CookieStore
import unnamed.HsbCoreData
import unnamed.NoticePresenter
import unnamed.PreferencesManager
import unnamed.ServiceCheckResult
import unnamed.SslLockState
import unnamed.TabItemDecoration

/**
 * Also acts as a KeyChainAliasCallback, so a client certificate alias chosen by the user reaches
 * alias(), which hands it to the view model.
 */
class MainBrowserFragment :
    HiltMainBrowserFragmentBase(),
    KeyChainAliasCallback {
    // region: fields
    private var drawerLayout: DrawerLayout? = null
    /**
     * Assigned in onCreateView and never cleared; openRightDrawer and closeRightDrawer pass it to
     * drawerLayout to pick which drawer to move.
     */
    private lateinit var rightDrawer: LinearLayout
    private lateinit var logoView: ImageView
    private var drawerList: RecyclerView? = null
    private var pager: ViewPager2? = null

    private var tabAdapter: BrowserTabAdapter? = null
    private var pagerAdapter: BrowserPagerAdapter? = null
    private var toolbar: Toolbar? = null
    /**
     * Scoped to the activity, so it outlives this fragment's view and is shared with any other
     * fragment of the same activity that asks for it.
     */
    private val viewModel: MainWebViewModel by activityViewModels()

    /**
     * Kept in a field so onDestroyView can remove the same listener instance it added.
     */
    private var drawerListener: DrawerLayout.DrawerListener? = null

    /**
     * Created once per fragment instance, attached in onCreateView and detached in onDestroyView.
     * It allows swiping toward START only, and the 0 drag flags disable reordering.
     */
    private val touchHelper by lazy {
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.START) {
            override fun onChildDraw(
                c: Canvas,
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                dX: Float,
                dY: Float,
                actionState: Int,
                isCurrentlyActive: Boolean
            ) {
                // The alpha falls in step with the swipe distance: with a 400 px wide item and dX
                // of -100 it is 0.75, and at -400 it reaches 0.
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    // Fade out the view as it is swiped out of the parent's bounds
                    val alpha = 1.0f - Math.abs(dX) / viewHolder.itemView.width
                    viewHolder.itemView.alpha = alpha
                    viewHolder.itemView.translationX = dX
                } else {
                    super.onChildDraw(
                        c,
                        recyclerView,
                        viewHolder,
                        dX,
                        dY,
                        actionState,
                        isCurrentlyActive
                    )
                }
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                if (direction == ItemTouchHelper.START) {
                    // Closing goes through the view model; the tab list observer then pushes the
                    // shortened list to both adapters.
                    closeTab(viewHolder.absoluteAdapterPosition)
                }
            }

            // Always false because drag is disabled, so no item ever moves.
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean = false
        })
    }

    @Inject
    lateinit var hsbCoreData: HsbCoreData

    @Inject
    lateinit var browsingPolicy: BrowsingPolicy
    // endregion

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Not attached here because the fragment manager inserts the returned view itself.
        val rootView = inflater.inflate(R.layout.fragment_main_browser, container, false)

        // find views
        toolbar = rootView.findViewById(R.id.toolbar)
        drawerLayout = rootView.findViewById(R.id.drawer_layout)
        rightDrawer = rootView.findViewById(R.id.right_drawer)
        logoView = rootView.findViewById(R.id.imageView1)
        drawerList = rootView.findViewById(R.id.drawerListView)
        pager = rootView.findViewById(R.id.fragmentContainer)
        // With swiping off, the page changes only through setCurrentItem in selectTab and
        // restorePagerPosition, which keeps the pager in step with the selected tab.
        pager?.isUserInputEnabled = false

        // setup toolbar
        toolbar?.inflateMenu(R.menu.activity_main_browser_2)
        // Returning true consumes the click. itemOpenLink returns false after asking the view
        // model for the clipboard link.
        toolbar?.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.tabs -> {
                    rootView.isPressed = true
                    openRightDrawer()
                    true
                }

                R.id.bookmark -> {
                    rootView.isPressed = true
                    Timber.tag(TAG).d("onClick executeShowBookmark")
                    closeRightDrawer()
                    // The view model's close-drawer event reaches the getCloseDrawerData observer,
                    // which closes every drawer.
                    viewModel.triggerCloseDrawer()
                    // Added over the whole activity content and put on the back stack, so Back
                    // removes the bookmark screen again.
                    requireActivity().supportFragmentManager.beginTransaction()
                        .add(android.R.id.content, BookmarkFragment())
                        .addToBackStack(null)
                        .commit()
                    true
                }

                R.id.settings -> {
                    Timber.tag(TAG).d("onOptionsItemSelected settings")
                    viewModel.emitPageRequest()
                    true
                }

                R.id.refresh -> {
                    Timber.tag(TAG).d("onOptionsItemSelected refresh")
                    // A single RELOAD_REQUEST item that is not yet executed; setActionListData
                    // hands it on for the current page to carry out.
                    val list = mutableListOf(
                        ActionItem(
                            type = ActionItem.Type.RELOAD_REQUEST,
                            executed = false
                        ),
                    )
                    viewModel.setActionListData(
                        ActionList(list)
                    )
                    true
                }

                R.id.forward -> {
                    Timber.tag(TAG).d("onOptionsItemSelected forward")
                    // When there is no forward history nothing is sent, but the click is still
                    // consumed.
                    if (viewModel.canGoForward()) {
                        val list = mutableListOf(
                            ActionItem(
                                type = ActionItem.Type.FORWARD_BUTTON_REQUEST,
                                executed = false
                            )
                        )
                        viewModel.setActionListData(
                            ActionList(list)
                        )
                    }
                    true
                }

                R.id.itemOpenLink -> {
                    viewModel.requestClipboardLink()
                    false
                }

                else -> false
            }
        }

        // setup pager
        pagerAdapter = BrowserPagerAdapter(this@MainBrowserFragment)
        // Keeps up to three pages on each side of the current one alive; onLowMemory lowers this
        // to 1.
        pager?.offscreenPageLimit = 3
        pager?.adapter = pagerAdapter
        // The callback only logs. Tab selection itself is driven by selectTab.
        pager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                Timber.tag(TAG).d("[onPageSelected] page: $position")
                super.onPageSelected(position)
            }
        })

        // setup drawer
        drawerListener = object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            // The loading flag is on while the drawer is open and off once it closes.
            override fun onDrawerOpened(drawerView: View) {
                viewModel.setLoading(true)
            }

            override fun onDrawerClosed(drawerView: View) {
                viewModel.setLoading(false)
            }

            override fun onDrawerStateChanged(newState: Int) {
            }
        }
        // Not null here because it was assigned just above.
        drawerLayout?.addDrawerListener(drawerListener!!)

        // setup recyclerview
        drawerList?.layoutManager =
            LinearLayoutManager(
                rootView.context,
                LinearLayoutManager.VERTICAL,
                false
            )
        // Attaching enables swipe-to-close on the tab list; onDestroyView detaches it by passing
        // null.
        touchHelper.attachToRecyclerView(drawerList)
        tabAdapter =
            BrowserTabAdapter(
                rootView.context,
                object : BrowserTabAdapter.TabListener {
                    // Choosing a tab closes the drawer first and then selects the tab at that
                    // adapter position.
                    override fun onTabSelected(clickedItem: BrowserTabData, position: Int) {
                        closeRightDrawer()
                        selectTab(position, false)
                    }

                    override fun onTabClosed(clickedItem: BrowserTabData, position: Int) {
                        closeTab(position)
                    }
                }
            )
        drawerList?.adapter = tabAdapter
        drawerList?.addItemDecoration(TabItemDecoration(-180, 0))

        rootView.findViewById<Button>(R.id.drawer_add_button).setOnClickListener { button ->
            onAddButtonClick(button)
        }

        rootView.findViewById<Button>(R.id.drawer_remove_all_button).setOnClickListener { button ->
            onRemoveAllClick(button)
        }

        // Back goes back in the selected tab while it has history, else to the activity.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            if (viewModel.canGoBack()) {
                viewModel.setActionListData(
                    ActionList(mutableListOf(ActionItem(ActionItem.Type.BACK_BUTTON_REQUEST)))
                )
            } else {
                // The callback disables itself for the moment it re-dispatches, so Back reaches
                // the next handler such as the activity instead of looping back here. It is then
                // enabled again so the next Back once more checks the tab's history. The callback
                // is bound to viewLifecycleOwner and goes away with the view.
                isEnabled = false
                requireActivity().onBackPressedDispatcher.onBackPressed()
                isEnabled = true
            }
        }

        observeViewModel()
        return rootView
    }

    private fun onAddButtonClick(button: View) {
        // The new tab opens the start page URL from resources; the list then scrolls toward its
        // last row and the drawers close.
        addNewTab(getString(R.string.startpage_url), null)
        Timber.tag(TAG).d("addButton.onClick executeShowBookmark")
        drawerList?.apply {
            adapter?.let {
                // This is the index of the last row: with 3 items it is 2. With a single item the
                // index is 0 and no scroll happens.
                val count = it.itemCount - 1
                if (count > 0) {
                    scrollToPosition(count)
                }
            }
        }
        closeRightDrawer()
        viewModel.triggerCloseDrawer()
    }

    private fun onRemoveAllClick(button: View) {
        // Once the list is empty, the tab list observer calls refreshPage with empty strings,
        // which clears the title and the lock icon.
        viewModel.closeAllTabs(true)
        Timber.tag(TAG).d("closeAllButton.onClick removed all tabs")
    }

    /**
     * Listeners and adapters are detached before their fields are nulled, and super runs last, so
     * no callback can reach a view that is gone.
     */
    override fun onDestroyView() {
        drawerListener?.let { drawerLayout?.removeDrawerListener(it) }
        touchHelper.attachToRecyclerView(null)
        drawerListener = null
        tabAdapter = null
        drawerList?.adapter = null
        drawerList = null
        drawerLayout?.removeAllViews()
        drawerLayout = null
        pager?.adapter = null
        pager = null
        toolbar?.setOnMenuItemClickListener(null)
        toolbar?.removeAllViews()
        toolbar = null
        super.onDestroyView()
    }

    // region: configuration
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-applies the selected index to the pager and the tab list after a configuration
        // change.
        restorePagerPosition()
    }

    @Deprecated("Deprecated in Java")
    override fun onLowMemory() {
        super.onLowMemory()
        // This only lowers the limit, so a pager already at 1 is left unchanged.
        pager?.let { pager ->
            if (pager.offscreenPageLimit > 1) {
                pager.offscreenPageLimit = 1
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Writes the cookie store to disk whenever the fragment pauses; if getCookieManager
        // returns null, nothing is flushed.
        CookieStore.getCookieManager()?.flush()
    }

    override fun onResume() {
        Timber
            .tag(TAG)
            .d("onResume is called")
        // resumeTimersIfNeeded repeats the hasTabs check itself, so this outer check only skips
        // the call.
        if (viewModel.hasTabs()) {
            resumeTimersIfNeeded()
        }
        // A URL passed in through the arguments under BUNDLE_URL opens in a new tab.
        val urlData = arguments?.let {
            BundleUtils.getParcelableCompat(it, BUNDLE_URL, UrlData::class.java)
        }
        Timber
            .tag(TAG)
            .d("[registerViewModels] urlData $urlData")
        if (urlData != null) {
            // The key is removed before the tab is opened, so a later onResume does not open the
            // same URL again.
            arguments?.remove(BUNDLE_URL)
            addNewTab(urlData.data, urlData.mimeType)
        }
        super.onResume()
    }
    // endregion

    // region: drawer
    private fun closeAllDrawers() {
        drawerLayout?.closeDrawers()
    }

    private fun closeRightDrawer() {
        drawerLayout?.closeDrawer(rightDrawer)
    }

    private fun openRightDrawer() {
        drawerLayout?.openDrawer(rightDrawer)
    }
    // endregion

    // region: viewmodel
    private fun handleConnectedServiceStatus(status: ServiceCheckResult) {
        // The handled flag makes each ServiceCheckResult act once, even though LiveData hands its
        // last value again to a new observer, for example after the view is recreated.
        if (!status.handled) {
            status.handled = true
            // The download-file state is stored in HsbCoreData before branching, so it is recorded
            // whether or not a tab opens.
            hsbCoreData.updateDownloadFileState(status.hasDownloadFile)
            if (status.hasDownloadFile) {
                Timber
                    .tag(TAG)
                    .d("[handleConnectedServiceStatus] adding a newURL : ${status.url}")
                addNewTab(status.url, null)
            } else {
                viewModel.showMessage(getString(R.string.msg_no_download_file))
            }
        }
    }

    private fun hideImageView() {
        // INVISIBLE hides the logo but keeps its space in the layout.
        logoView.visibility = View.INVISIBLE
    }

    private fun refreshPage(targetTabId: String, url: String, title: String) {
        Timber
            .tag(TAG)
            .d(
                "[refreshPageUrl] url:$url for windowId: $targetTabId sslSafe? " +
                        "${viewModel.getSslState(targetTabId)}"
            )
        if (url != "" && !url.startsWith("file:///")) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                val excludePrefix = url.indexOf("/", url.indexOf("/") + 1) + 1
                val includeSuffix = url.indexOf("/", excludePrefix)
                if (0 < includeSuffix) {
                    toolbar?.title = url.substring(excludePrefix, includeSuffix)
                } else {
                    toolbar?.title = url
                }
            }
            // Any URL that reaches this branch, whatever its scheme, updates the lock icon from
            // that tab's SSL state.
            updateSecurityIndicator(viewModel.getSslState(targetTabId))
        } else {
            toolbar?.title = title
            toolbar?.logo = null
        }
    }

    /**
     * Called once for each view from onCreateView. The handled and seen flags on the events turn
     * redelivered LiveData values into one-shot actions.
     */
    private fun observeViewModel() {
        viewModel.apply {
            getServiceCheckLiveData().observe(
                viewLifecycleOwner
            ) { check ->
                handleConnectedServiceStatus(check)
            }

            getSslLockData().observe(viewLifecycleOwner) { sslState ->
                if (sslState.handled != true) {
                    sslState.handled = true
                    updateSecurityIndicator(sslState.state)
                }
            }

            getCloseDrawerData().observe(
                viewLifecycleOwner
            ) { closeDrawer ->
                if (closeDrawer.seen == false) {
                    closeDrawer.seen = true
                    closeAllDrawers()
                }
            }

            getActionEventData().observe(
                viewLifecycleOwner
            ) { actionList ->
                if (actionList.handled == false) {
                    actionList.handled = true
                    // The content of the action list is not inspected; any event not yet handled
                    // opens the start page.
                    openStartPage()
                }
            }

            getRefreshData().observe(viewLifecycleOwner) { refreshEvent ->
                if (refreshEvent.seen == false) {
                    refreshEvent.seen = true
                    hideImageView()
                }
            }

            getRefreshImageData().observe(viewLifecycleOwner) { refreshImage ->
                if (refreshImage.handled == false) {
                    refreshImage.handled = true
                    refreshImage.tab?.let { item ->
                        val itemTitle = refreshImage.url ?: item.windowUrl
                        itemTitle?.let {
                            applyTabTitle(item, it)
                        } ?: run {
                            tabAdapter?.notifyDataSetChanged()
                        }
                    }
                }
            }

            // This observer has no handled flag, so every emission, including a redelivered one,
            // updates both adapters.
            getTabsList().observe(viewLifecycleOwner) { list ->
                tabAdapter?.setTabList(list)
                pagerAdapter?.updateTabs(list)

                if (list.isEmpty()) {
                    refreshPage("", "", "")
                }
            }

            getSelectedTab().observe(viewLifecycleOwner) { selection ->
                selectTab(selection.index, selection.isNewTab)
            }

            getSelectedTabData().observe(viewLifecycleOwner) { tab ->
                tab?.let {
                    // A null URL or title becomes an empty string, which refreshPage treats as
                    // "show the title and clear the logo".
                    val url = it.windowUrl ?: ""
                    val title = it.windowTitle ?: ""

                    refreshPage(
                        it.windowId,
                        url,
                        title
                    )
                }
            }

            getDeviceLockData().observe(viewLifecycleOwner) { ev ->
                if (ev.seen == false) {
                    ev.seen = true
                    val lockState = ev.data
                    // A true lock state opens the right drawer and a false one closes it.
                    if (lockState) {
                        openRightDrawer()
                    } else {
                        closeRightDrawer()
                    }
                }
            }

            // The open-link menu item is visible only while the clipboard flag is true; this
            // observer runs on every emission.
            getClipboardData().observe(viewLifecycleOwner) { clipboard ->
                toolbar?.menu?.let { menu ->
                    menu.findItem(R.id.itemOpenLink).isVisible = clipboard.data
                }
            }

            // The pages' refusals and errors: a toast for a message, an alert for a dialog.
            getMessageData().observe(viewLifecycleOwner) { msg ->
                if (!msg.handled) {
                    msg.handled = true
                    Toast.makeText(requireContext(), msg.text, Toast.LENGTH_LONG).show()
                }
            }

            getDialogData().observe(viewLifecycleOwner) { message ->
                if (!message.isWasSeenByUser) {
                    message.isWasSeenByUser = true
                    // Shown once per message, using the activity and this fragment's root view.
                    NoticePresenter.showMessage(requireActivity(), message, requireView())
                }
            }

            // First startup
            setLoading(false)
            // On first start with no tabs, a blank tab is opened. Because its URL is empty,
            // addNewTab sends no page request.
            if (tabCount < 1) {
                addNewTab("", null)

                val entryList = browsingPolicy.entryList

                // This is also true when entryList is null, because the safe call yields null and
                // isNullOrBlank accepts null.
                val isStartPage = entryList?.startUrl.isNullOrBlank()

                val skipStartPage =
                    PreferencesManager
                        .getInstance()
                        ?.getString("pref_skip_start_page")

                // The drawer closes when no start URL is configured or when the stored preference
                // equals "1".
                if (isStartPage || skipStartPage == "1") {
                    triggerCloseDrawer()
                }
            }
            // Runs on every view creation, but only sends a request when tabs exist.
            resumeTimersIfNeeded()
        }
    }

    private fun updateSecurityIndicator(sslState: SslLockState.SSLSafeState) {
        // UNSET clears the logo and returns early, so the night-mode tint below is skipped. The
        // other states set an icon and a click handler on the toolbar's first child.
        when (sslState) {
            SslLockState.SSLSafeState.UNSET -> {
                toolbar?.logo = null
                return
            }

            SslLockState.SSLSafeState.SECURE -> {
                toolbar?.setLogo(R.drawable.ic_lock_closed)
                // For a secure page any earlier warning click handler is removed.
                toolbar?.getChildAt(0)?.setOnClickListener(null)
            }

            SslLockState.SSLSafeState.INSECURE -> {
                toolbar?.setLogo(R.drawable.ic_warning)
                toolbar?.getChildAt(0)?.setOnClickListener { v ->
                    showInsecureSiteWarning(v)
                }
            }

            SslLockState.SSLSafeState.BROKEN_SECURE -> {
                toolbar?.setLogo(R.drawable.ic_warning)
                toolbar?.getChildAt(0)?.setOnClickListener { v ->
                    showBrokenSiteWarning(v)
                }
            }
        }
        // Fix safe icon to not be affected by night mode.
        toolbar?.apply {
            // The tint is applied to whatever logo the branch above has just set.
            logo?.let { BrowserUtils.handleNightModeTint(context, it) }
        }
    }

    private fun showBrokenSiteWarning(v: View) {
        // The broken and insecure warnings show the same text.
        Snackbar.make(v, R.string.site_insecure_text, Snackbar.LENGTH_LONG).show()
    }

    private fun showInsecureSiteWarning(v: View) {
        Snackbar.make(v, R.string.site_insecure_text, Snackbar.LENGTH_LONG).show()
    }

    private fun resumeTimersIfNeeded() {
        // Sends a single RESUME_TIMERS_REQUEST through setActionListData, and only when there are
        // tabs.
        if (viewModel.hasTabs()) {
            val list: MutableList<ActionItem> = mutableListOf()
            list.add(
                ActionItem(
                    type = ActionItem.Type.RESUME_TIMERS_REQUEST,
                    executed = false
                )
            )
            viewModel.setActionListData(
                ActionList(list)
            )
        }
    }

    /**
     * Public and also called from the swipe callback; the index is the tab's adapter position.
     */
    fun closeTab(idx: Int) {
        viewModel.closeTab(idx)
    }

    private fun selectTab(n: Int, isCreateNewTab: Boolean) {
        // The count is 0 when the pager or its adapter is missing. The pager moves only when n is
        // a valid page, so with 3 pages n = 3 leaves it where it is, while the tab adapter and the
        // view model are still updated.
        val itemCount = pager?.let {
            it.adapter?.itemCount ?: 0
        } ?: run {
            0
        }
        if (itemCount > n) {
            pager?.setCurrentItem(n, false)
        }

        tabAdapter?.apply {
            setActiveIndex(n, isCreateNewTab)
        }

        viewModel.setSelectedBrowserTab(n, false)
    }

    private fun addNewTab(newURL: String?, mime: String?) {
        Timber.tag(TAG).d("[addNewTab] adding a newURL mime: $mime url: $newURL")
        // A null URL is treated as an empty one.
        val url = newURL.orEmpty()
        tabAdapter?.notifyDataSetChanged()
        // A window is always opened, even for an empty URL. Page load requests are sent only when
        // the URL is non-empty.
        val currentTab = viewModel.openNewWindow(url, null, true)
        if (url != "") {
            refreshPage(
                currentTab.windowId,
                url,
                currentTab.windowTitle.orEmpty()
            )
            // The load request comes first and the timer resume second. They are addressed to the
            // new window's id through setWindowActionList rather than to the current tab.
            val list: MutableList<ActionItem> = mutableListOf()

            list.add(
                ActionItem(
                    type = ActionItem.Type.NEW_URL_REQUEST,
                    value = url,
                    mimeType = mime,
                    executed = false
                )
            )
            list.add(
                ActionItem(
                    type = ActionItem.Type.RESUME_TIMERS_REQUEST,
                    executed = false
                )
            )
            viewModel
                .setWindowActionList(
                    currentTab.windowId,
                    ActionList(list)
                )
        }
    }

    private fun applyTabTitle(tab: BrowserTabData, url: String) {
        // The logo is cleared first; refreshPage sets it again from the tab's SSL state when the
        // URL calls for it.
        updateSecurityIndicator(SslLockState.SSLSafeState.UNSET)
        refreshPage(tab.windowId, url, tab.windowTitle.orEmpty())
    }

    private fun openStartPage() {
        // If navigation throws a NullPointerException, the fragment falls back to emitRefreshEvent
        // on the view model.
        try {
            viewModel.navigateCurrentTab(getString(R.string.startpage_url))
        } catch (e: NullPointerException) {
            val returnIntent = Intent()
            val bundle = Bundle()
            bundle.putBoolean("recreate", true)
            returnIntent.putExtras(bundle)
            viewModel.emitRefreshEvent()
        }
    }

    private fun restorePagerPosition() {
        val currentIdx = viewModel.selectedIndex

        // Jumping to 0 first makes the second call move the pager even when it already sits on
        // that index, because ViewPager2 ignores a request for its current item while idle.
        pager?.setCurrentItem(0, false)
        pager?.setCurrentItem(currentIdx, false)
        drawerList?.scrollToPosition(currentIdx)
    }

    // endregion

    companion object {
        /**
         * Log tag shared by every Timber call in this fragment.
         */
        private val TAG = MainBrowserFragment::class.java.simpleName

        /**
         * Arguments key for the UrlData that onResume reads and then removes.
         */
        const val BUNDLE_URL = "open_url_target"
    }

    /**
     * The alias may be null when no certificate is chosen; it is passed on unchanged.
     */
    override fun alias(alias: String?) {
        viewModel.requestClientCertificate(alias)
    }
}
