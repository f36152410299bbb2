package unnamed

/**
 * An analytics event posted by a view model; the activity logs it once and sets handled.
 */
data class AnalyticsEvent(
    val action: String,
    val customParams: Map<String, String>,
    var handled: Boolean = false
)
