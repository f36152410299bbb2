package unnamed

/**
 * The actions of one post. handled is set by the observer that runs them, so a value delivered
 * again is not run twice.
 */
data class ActionList(val list: MutableList<ActionItem> = mutableListOf()) {
    var handled: Boolean = false
}
