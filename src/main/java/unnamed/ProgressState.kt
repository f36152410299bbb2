package unnamed

/**
 * A progress report: whether loading is shown, the progress value and a message. The handled flag
 * lets an observer act on a replayed value only once.
 */
class ProgressState(
    val show: Boolean,
    val progress: Int = 0,
    val message: String = "",
) {
    private var handled = false

    fun value(): Boolean = show

    fun handled(): Boolean = handled

    fun setHandled(handled: Boolean) {
        this.handled = handled
    }
}
