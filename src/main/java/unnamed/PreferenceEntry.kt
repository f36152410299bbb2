package unnamed

/** A preference to enable or disable once on the settings screen; enabled null leaves it. */
data class PreferenceEntry(val key: String, val enabled: Boolean?, var applied: Boolean = false)
