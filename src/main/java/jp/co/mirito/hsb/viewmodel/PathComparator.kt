package jp.co.mirito.hsb.viewmodel

import unnamed.TreeNode

class PathComparator(
  private val alphaComparison: Comparator<String>,
) : Comparator<TreeNode> {
  override fun compare(o1: TreeNode, o2: TreeNode): Int {
    //Files compare by their path, other nodes by the part before the last slash plus a trailing slash
    val o1Val = if (o1.isFile) o1.path else o1.path.substringBeforeLast("/") + "/"
    val o2Val = if (o2.isFile) o2.path else o2.path.substringBeforeLast("/") + "/"
    
    return alphaComparison.compare(o1Val, o2Val)
  }
  
}
