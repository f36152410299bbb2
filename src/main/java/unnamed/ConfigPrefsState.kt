package unnamed

/**
 * A one-shot request to refresh the settings screen; isRefreshRequired also restarts the wizard.
 */
data class ConfigPrefsState(var handled: Boolean = false, val isRefreshRequired: Boolean = false)
