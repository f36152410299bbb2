package unnamed

/**
 * A message shown as a toast. handled is set by the observer.
 */
data class TextMessage(val text: String) {
    var handled: Boolean = false
}
