package unnamed

/** What a registration or clearing step reports back to ConfigViewModel. */
data class UiEvent(
    val kind: Kind,
    val message: String,
    val preference: PreferenceEntry? = null,
    val refreshCookies: Boolean = false,
    val error: Throwable? = null,
) {
    enum class Kind { UPDATE_PREFERENCE, CLOSE_TABS, REFRESH, REGISTRATION_ERROR, TOAST }
}
