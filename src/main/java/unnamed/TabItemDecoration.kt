package unnamed

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of the tab cards in the drawer list, in pixels. Every card but the first is moved by
 * verticalSpace (a negative value stacks the cards over each other); horizontalSpace is added on
 * both sides.
 */
class TabItemDecoration(private val verticalSpace: Int, private val horizontalSpace: Int) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        outRect.left = horizontalSpace
        outRect.right = horizontalSpace
        outRect.top = if (position > 0) verticalSpace else 0
    }
}
