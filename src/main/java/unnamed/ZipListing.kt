/*
 * Title, success flag and entry tree of one ZIP listing.
 */
package unnamed

data class ZipListing(
    val title: String,
    val success: Boolean,
    val entries: List<TreeNode>
)
