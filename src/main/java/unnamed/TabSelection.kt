package unnamed

/**
 * The selected tab index. isNewTab asks the tab list to redraw every row.
 */
data class TabSelection(val index: Int, val isNewTab: Boolean)
