package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * One row of a ZIP listing: the entry's own name indented by its depth, and whether it is a folder.
 */
data class ZipEntryRow(val label: String, val isFolder: Boolean)

/**
 * The entries of a ZipListing as rows, in the listing's order; folders end with "/".
 */
fun toZipEntryList(entries: List<TreeNode>): List<ZipEntryRow> = entries.map {
    val label = BrowserUtils.formatEntryPath(it.entryName, true).replace("\t", "    ")
    ZipEntryRow(if (it.isFolder) "$label/" else label, it.isFolder)
}

class ZipListAdapter(private val rows: List<ZipEntryRow>) :
    RecyclerView.Adapter<ZipListAdapter.RowHolder>() {

    class RowHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_list_item_1, parent, false) as TextView
        return RowHolder(view)
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        holder.text.text = rows[position].label
    }

    override fun getItemCount(): Int = rows.size
}
