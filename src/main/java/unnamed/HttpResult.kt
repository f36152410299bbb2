package unnamed

/**
 * One HTTP answer: the content type, the body text and the status code (0 when no status came).
 */
data class HttpResult(
    val contentType: String? = null,
    val text: String?,
    val code: Int,
)
