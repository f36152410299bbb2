package unnamed

/**
 * Asks the browser screen to redraw a tab's row and toolbar; url, when set, replaces the tab's URL
 * in the toolbar. handled is set by the observer.
 */
data class RefreshImageData(val refresh: Boolean, val url: String? = null, val tab: BrowserTabData? = null) {
    var handled: Boolean = false
}
