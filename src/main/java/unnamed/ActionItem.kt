package unnamed

/**
 * One request for a tab's WebView, posted by the view model and the browser screen and run by the
 * tab's fragment. value holds the URL, script, file or message the type needs.
 */
data class ActionItem(
    val type: Type,
    val value: String? = null,
    val errorTitle: String? = null,
    val errorCode: Int? = null,
    val mimeType: String? = null,
    val description: String? = null,
    val progress: Double? = null,
    var executed: Boolean = false
) {
    enum class Type {
        BACK_BUTTON_REQUEST,
        FORWARD_BUTTON_REQUEST,
        RELOAD_REQUEST,
        NEW_URL_REQUEST,
        RESUME_TIMERS_REQUEST,
        CLEAR_HISTORY_REQUEST,
        EXECUTE_JAVASCRIPT,
        LOAD_PDF_FILE,
        CLOSE_PDF_FILE,
        LOADING_ZIP_FILE,
        LOAD_ZIP_FILE,
        CLOSE_ZIP_FILE,
        RELOAD_PDF_WITH_PASSWORD,
        SHOW_ERROR_PAGE,
        SHOW_PROGRESS
    }
}
