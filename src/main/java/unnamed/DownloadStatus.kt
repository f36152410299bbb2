/*
 * States of a download; DownloadProgress defaults to DOWNLOADING rather than UNSET.
 */
package unnamed

enum class DownloadStatus {
    UNSET, QUEUED, DOWNLOADING, COMPLETED, FAILED, CANCELED
}
