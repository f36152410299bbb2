package unnamed

/**
 * Form credentials waiting for the user's answer to the save prompt.
 */
data class PendingFormData(val username: String?, val password: String?, val url: String?)
