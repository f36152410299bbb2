/*
 * Shows browser tabs as cards with a preview image, an optional favicon and a title, and reports
 * taps on a card or its close button to a TabListener. The host pushes each new list through
 * setTabList, which diffs it against a copy of the old one by window identity and content. It
 * marks the current tab through setActiveIndex, which rebinds only the previous and new
 * highlighted rows. Both the tabs list and selectedIndex are read by onBindViewHolder. An index is
 * ignored unless it is below the current item count, so it takes effect only once a list of that
 * size is in place.
 */
package unnamed

import timber.log.Timber
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import coil.imageLoader
import coil.request.ImageRequest
import jp.co.mirito.hsb.R

class BrowserTabAdapter(
    private val context: Context,
    private val listener: TabListener
) :
    RecyclerView.Adapter<BrowserTabAdapter.TabViewHolder>() {

    /**
     * Owned by the adapter; setTabList replaces its contents in place rather than swapping the
     * reference.
     */
    private val tabs: MutableList<BrowserTabData> = ArrayList()

    private val inflater = LayoutInflater.from(context)

    /**
     * Position of the highlighted row; -1 matches no position, so every row gets the unselected
     * colours.
     */
    private var selectedIndex = -1

    override fun getItemCount(): Int {
        return tabs.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabViewHolder {
        return TabViewHolder(inflater.inflate(R.layout.drawer_window, parent, false))
    }

    override fun onBindViewHolder(holder: TabViewHolder, position: Int) {
        val tabData = tabs[position]
        // The listener gets the row's position at click time, since rows move without a rebind.
        holder.removeButton.setOnClickListener { onCloseClicked(tabData, holder.bindingAdapterPosition, it) }
        // A recycled holder keeps whatever alpha its view last had, so full opacity is restored on
        // every bind.
        holder.itemView.alpha = 1.0f

        val faviLocation = tabData.faviLocation

        val cacheLocation = tabData.cacheLocation

        val lastChanged = tabData.lastChanged

        // The placeholder shows until the preview at cacheLocation finishes loading
        // asynchronously.
        with(holder.imageView) {
            context.imageLoader.enqueue(ImageRequest.Builder(context).data(cacheLocation)
                .target(this).crossfade(true).placeholder(R.drawable.window_init).build())
        }

        // An empty favicon location hides the view entirely, and GONE also gives up its layout
        // space.
        if (faviLocation.isEmpty()) {
            holder.faviconView.visibility = View.GONE
        } else {
            holder.faviconView.visibility = View.VISIBLE
            with(holder.faviconView) {
                context.imageLoader.enqueue(ImageRequest.Builder(context).data(faviLocation)
                    .target(this).crossfade(true).memoryCacheKey(lastChanged.toString()).build())
            }
        }

        holder.titleView.text = tabData.windowTitle

        // Colours come from theme attributes, so the highlight follows the active theme.
        if (position == selectedIndex) {
            val color = BrowserUtils.resolveThemeAttributeData(context, R.attr.selectedTabColor)
            val titleTextColor =
                BrowserUtils.resolveThemeAttributeData(context, R.attr.tabSelectedTextColor)

            holder.cardView.setCardBackgroundColor(color)
            holder.cardView.background.setTint(color)

            holder.titleView.setTextColor(titleTextColor)

            holder.removeButton.setColorFilter(titleTextColor)
        } else {
            val color = BrowserUtils.resolveThemeAttributeData(context, R.attr.unSelectedTabColor)
            val titleTextColor =
                BrowserUtils.resolveThemeAttributeData(context, R.attr.tabTitleTextColor)

            holder.cardView.setCardBackgroundColor(color)
            holder.cardView.background.setTint(color)
            holder.titleView.setTextColor(titleTextColor)

            holder.removeButton.setColorFilter(titleTextColor)
        }

        // As with the close button, the position is read at tap time, because moves dispatched by
        // DiffUtil shift rows without rebinding them.
        holder.cardView.setOnClickListener {
            onSelectClicked(
                tabData,
                holder.bindingAdapterPosition,
                it
            )
        }
    }

    fun setTabList(newTabList: List<BrowserTabData>) {
        // A copy is taken before tabs is cleared, because the diff needs the old contents.
        // Example: old [A,B,C], new [A,C] dispatches one removal at position 1.
        val old = ArrayList(tabs)

        tabs.clear()
        tabs.addAll(newTabList)
        // An empty new list skips the diff and redraws everything at once.
        if (newTabList.isNotEmpty()) {
            val result = DiffUtil.calculateDiff(TabDiffCallback(old, tabs))
            result.dispatchUpdatesTo(this)
            Timber.tag(TAG)
                .d("[setTabList] tabList length = ${tabs.size} vs adpater: $itemCount")
        } else {
            notifyDataSetChanged()
        }
    }

    /**
     * Negative indexes also pass the bound check, so -1 clears the highlight.
     */
    fun setActiveIndex(activeIndex: Int, notifyAll: Boolean) {
        if (activeIndex < itemCount) {
            if (!notifyAll) {
                val previousIndex = selectedIndex
                selectedIndex = activeIndex

                // Example: 5 rows, previous 1, active 3: rows 1 and 3 report changed contents and
                // are rebound, and the other three are untouched.
                val result = DiffUtil.calculateDiff(
                    ActiveIndexDiffCallback(
                        itemCount, previousIndex, activeIndex
                    )
                )
                result.dispatchUpdatesTo(this)
            } else {
                // Every row is rebound against selectedIndex as it currently stands.
                notifyDataSetChanged()
            }
        }
    }

    private fun onCloseClicked(tabData: BrowserTabData, position: Int, view: View) {
        // NO_POSITION: the row is on its way out of the list.
        if (position != RecyclerView.NO_POSITION) listener.onTabClosed(tabData, position)
    }

    private fun onSelectClicked(tabData: BrowserTabData, position: Int, view: View) {
        if (position != RecyclerView.NO_POSITION) listener.onTabSelected(tabData, position)
    }

    /**
     * Each callback receives the tapped tab and its adapter position at the moment of the tap.
     */
    interface TabListener {
        fun onTabSelected(tabData: BrowserTabData, position: Int)
        fun onTabClosed(tabData: BrowserTabData, position: Int)
    }

    /**
     * The child views are looked up once, when the holder is created, and reused on every bind.
     */
    inner class TabViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val removeButton: ImageButton = itemView.findViewById(R.id.window_remove_button)
        val titleView: TextView = itemView.findViewById(R.id.window_title)
        val imageView: ImageView = itemView.findViewById(R.id.window_image)
        val faviconView: ImageView = itemView.findViewById(R.id.favi_image)
        val cardView: CardView = itemView.findViewById(R.id.card_root)
    }

    class TabDiffCallback(
        private val oldData: List<BrowserTabData>,
        private val newData: List<BrowserTabData>
    ) :
        DiffUtil.Callback() {

        override fun getOldListSize(): Int {
            return oldData.size
        }

        override fun getNewListSize(): Int {
            return newData.size
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Identity decides moves, inserts and removals. isContentEquals decides whether a kept
            // row is rebound.
            return oldData[oldItemPosition].isSameWindow(newData[newItemPosition])
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldData[oldItemPosition].isContentEquals(newData[newItemPosition])
        }
    }

    /**
     * Old and new lists are the same size and each position maps to itself, so it yields no moves,
     * inserts or removals, only content changes.
     */
    class ActiveIndexDiffCallback(
        private val newSize: Int,
        private val oldIndex: Int,
        private val activeIndex: Int
    ) :
        DiffUtil.Callback() {

        override fun getOldListSize(): Int {
            return newSize
        }

        override fun getNewListSize(): Int {
            return newSize
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldItemPosition == newItemPosition
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // A row counts as changed if it was the previous selection or is the new one.
            return oldItemPosition != oldIndex && newItemPosition != activeIndex
        }
    }

    companion object {
        const val TAG = "BrowserTabAdapter"
    }

}
