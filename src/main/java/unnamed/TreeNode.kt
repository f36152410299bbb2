package unnamed

/**
 * One entry of a zip listing; a folder gets its children from BrowserUtils.buildEntryTree.
 */
class TreeNode(val entryName: String, val isFolder: Boolean) {
    var children: MutableList<TreeNode>? = null

    val name: String get() = entryName
}
