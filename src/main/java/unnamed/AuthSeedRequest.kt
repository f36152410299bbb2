package unnamed

import androidx.collection.ArrayMap

/** The authseed_request call: its URL and form fields. */
data class AuthSeedRequest(val url: String, val body: ArrayMap<String?, String?>)
