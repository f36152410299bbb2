package unnamed

/**
 * A one-shot signal carrying a flag; observers act once and set seen.
 */
data class SignalEvent @JvmOverloads constructor(
    val data: Boolean,
    var seen: Boolean? = false
)
