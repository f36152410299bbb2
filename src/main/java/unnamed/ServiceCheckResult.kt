package unnamed

/**
 * Result of a service check: hasDownloadFile is true when the service answered (or needed no
 * check), and url is the service to open. handled is set by the observer.
 */
data class ServiceCheckResult(val url: String?, val hasDownloadFile: Boolean) {
    var handled: Boolean = false
}
