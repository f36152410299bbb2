package unnamed

/**
 * The checked URL followed by its content type, for one window.
 */
data class MimeTypeList(val values: List<String>) {
    var handled: Boolean = false
}
