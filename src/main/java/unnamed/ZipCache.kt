package unnamed

import java.io.Serializable

/**
 * A downloaded ZIP kept for its tab: the download's start time, the URL it came from and the
 * cached file.
 */
data class ZipCache(
    val lastChanged: Long,
    val url: String?,
    val filePath: String?
) : Serializable {
    /** The domain the ZIP came from. */
    val origin: String?
        get() = url?.let { URIParser.getDomain(it) }
}
