/*
 * Snapshot of one download's byte counts and state; status defaults to DOWNLOADING.
 */
package unnamed

data class DownloadProgress(
    val id: Long,
    val totalBytes: Long,
    val bytesDone: Long,
    val status: DownloadStatus = DownloadStatus.DOWNLOADING,
    val message: String? = null,
    val targetFile: String? = null
)
