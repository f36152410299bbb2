package unnamed

/**
 * The SSL state of a page, posted for the toolbar's lock icon. handled is set by the observer.
 */
data class SslLockState(val state: SSLSafeState) {
    var handled: Boolean = false

    enum class SSLSafeState {
        UNSET,
        SECURE,
        INSECURE,
        BROKEN_SECURE
    }
}
