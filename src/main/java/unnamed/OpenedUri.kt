/*
 * A URI to open; observers set handled so it acts once.
 */
package unnamed

import android.net.Uri

data class OpenedUri(val uri: Uri) {
    var handled: Boolean = false
}
