/*
 * A host with a completed count; handled is declared in the body, so equals and copy ignore it.
 */
package unnamed

data class HostState(val host: String, val completed: Int) {
    var handled: Boolean = false
}
