package unnamed

import android.net.Uri

object URIParser {
    /**
     * The host of a URL, lower case; "" when it has none.
     */
    @JvmStatic
    fun getDomain(url: String): String = Uri.parse(url).host?.lowercase() ?: ""
}
