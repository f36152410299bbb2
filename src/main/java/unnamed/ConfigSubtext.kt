package unnamed

/** A one-shot text for an observer: a message (or URL) and whether it was acted on. */
data class ConfigSubtext(val message: String?, var handled: Boolean = false)
