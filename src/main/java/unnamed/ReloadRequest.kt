package unnamed

/**
 * A URL for a tab to load. clearHistoryIfFile drops the history when the tab shows a local file
 * (the start page); silent loads without the progress display.
 */
data class ReloadRequest(val url: String, val clearHistoryIfFile: Boolean, val silent: Boolean = false) {
    var handled: Boolean = false
}
