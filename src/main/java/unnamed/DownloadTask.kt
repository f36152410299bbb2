package unnamed

/**
 * One file to fetch. The start time doubles as the task id, which is also the id that
 * MainWebViewModel keeps in WindowInfo.lastChanged to cancel it.
 */
class DownloadTask(
    val url: String,
    val targetFile: String,
    val startTime: Long,
    var status: DownloadStatus,
    val windowId: String? = null
) {
    private val headers: MutableMap<String, String> = LinkedHashMap()

    val id: Long
        get() = startTime

    fun getHeaders(): MutableMap<String, String>? = headers

    companion object {
        fun currentTime(): Long = System.currentTimeMillis()
    }
}
