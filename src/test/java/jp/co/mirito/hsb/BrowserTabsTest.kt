package jp.co.mirito.hsb

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import jp.co.mirito.hsb.activity.MainActivity
import jp.co.mirito.hsb.fragment.MainBrowserFragment
import jp.co.mirito.hsb.viewmodel.MainWebViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The main browser opens with its first tab; a second tab opens and is selected; the drawer
 * lists both with titles; closing the current tab selects the one before it; a row's close button
 * closes its own tab after rows move; close-all empties it.
 */
@RunWith(HsbTestRunner::class)
class BrowserTabsTest {

    @Test
    fun tabsOpenSelectAndClose() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.main_fragment_host, MainBrowserFragment())
            .commitNow()
        idle()
        val vm = ViewModelProvider(activity)[MainWebViewModel::class.java]
        assertEquals(1, vm.tabCount)

        val second = vm.openNewWindow("https://localhost:1/two", null, true)
        idle()
        val drawer = activity.findViewById<RecyclerView>(R.id.drawerListView)!!
        drawer.measure(0, 0)
        drawer.layout(0, 0, 600, 4000)
        assertEquals(2, drawer.adapter!!.itemCount)
        assertEquals(1, vm.selectedIndex)
        assertEquals(second.windowId, vm.getSelectedTabData().value!!.windowId)
        val title = drawer.findViewHolderForAdapterPosition(1)!!.itemView
            .findViewById<TextView>(R.id.window_title)!!
        assertEquals(activity.getString(R.string.new_window), title.text.toString())

        vm.closeCurrentTab()
        // the selection moves back one step, before the browser screen hears of it
        assertEquals(0, vm.selectedIndex)
        idle()
        assertEquals(1, vm.tabCount)
        assertEquals(0, vm.selectedIndex)
        assertEquals(1, drawer.adapter!!.itemCount)

        // a row that moves up when a tab above it closes still closes its own tab
        vm.openNewWindow("https://localhost:1/three", null, false)
        val fourth = vm.openNewWindow("https://localhost:1/four", null, false)
        idle()
        drawer.layout(0, 0, 600, 4000)
        vm.closeTab(1)
        idle()
        drawer.layout(0, 0, 600, 4000)
        drawer.findViewHolderForAdapterPosition(1)!!.itemView
            .findViewById<View>(R.id.window_remove_button).performClick()
        idle()
        assertEquals(1, vm.tabCount)
        assertFalse(vm.hasWindow(fourth.windowId))

        vm.closeAllTabs(false)
        idle()
        assertEquals(0, vm.tabCount)
        assertEquals(0, drawer.adapter!!.itemCount)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
