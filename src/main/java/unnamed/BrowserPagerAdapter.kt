/*
 * Feeds ViewPager2 one web-view fragment per tab. updateTabs replaces the whole list. getItemId
 * and containsItem then match pages by a stable id, so a tab whose window id survives an update
 * keeps its fragment. createFragment runs only for ids not yet seen and packs the tab's record
 * into the fragment's arguments.
 */
package unnamed

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import jp.co.mirito.hsb.fragment.MainWebViewFragment

/**
 * The browser's pages: one MainWebViewFragment per tab, in tab order. A tab keeps its page while
 * it stays in the list, because the item id is the tab's window id.
 */
class BrowserPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    private val tabs: MutableList<BrowserTabData> = ArrayList()

    fun updateTabs(newTabs: List<BrowserTabData>) {
        tabs.clear()
        tabs.addAll(newTabs)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = tabs.size

    override fun getItemId(position: Int): Long = itemIdOf(tabs[position])

    /**
     * Needed together with the overridden getItemId, so the adapter can drop fragments of removed
     * tabs.
     */
    override fun containsItem(itemId: Long): Boolean = tabs.any { itemIdOf(it) == itemId }

    override fun createFragment(position: Int): Fragment {
        val tab = tabs[position]
        return MainWebViewFragment().apply {
            arguments = Bundle().apply {
                putString(MainWebViewFragment.KEY_WINDOW_ID, tab.windowId)
                putString(MainWebViewFragment.KEY_URL, tab.windowUrl)
                putString("window_url", tab.windowUrl)
                putString("window_title", tab.windowTitle)
                putString(MainWebViewFragment.KEY_WINDOW_STATE, tab.webviewState)
                // Set once at creation, so the flag does not change if the tab later moves away
                // from position 0.
                putBoolean(MainWebViewFragment.KEY_FIRST_WINDOW, position == 0)
                // The flags are nullable, and null counts as false.
                putBoolean(MainWebViewFragment.KEY_SHOWING_PDF, tab.isShowingPDF == true)
                putBoolean(MainWebViewFragment.KEY_SHOWING_ZIP, tab.isShowingZIP == true)
                putString(MainWebViewFragment.KEY_PDF_CACHE_URL, tab.pdfCacheUri)
                putSerializable(MainWebViewFragment.KEY_ZIP_CACHE_URL, tab.zipCacheData)
            }
        }
    }

    /**
     * The window id's String hashCode widened to Long; for example, ids "a" and "b" give 97 and
     * 98.
     */
    private fun itemIdOf(tab: BrowserTabData): Long = tab.windowId.hashCode().toLong()
}
