/*
 * Forwards each progress update of one download task to the view model for its window. On
 * completion it records the file, on failure it posts an error page, and while downloading it
 * posts the progress fraction. Other statuses are ignored.
 */
package jp.co.mirito.hsb.viewmodel

import jp.co.mirito.hsb.R
import kotlinx.coroutines.flow.FlowCollector
import unnamed.DownloadProgress
import unnamed.DownloadStatus
import unnamed.DownloadTask
import unnamed.StringResources

internal class DownloadStateCollector(
  private val model: MainWebViewModel,
  private val download: DownloadTask,
  private val windowId: String
) : FlowCollector<DownloadProgress> {
  private suspend fun handleDownload(state: DownloadProgress) {
    when (state.status) {
      DownloadStatus.COMPLETED -> {
        // Missing values fall back to the task's file and to the URL's last segment without a
        // query: ".../a/report.pdf?x=1" gives "report.pdf".
        model.addDownloadedFile(
          windowId,
          state.targetFile ?: download.targetFile,
          state.message ?: download.url.substringAfterLast('/').substringBefore('?')
        )
      }

      DownloadStatus.FAILED -> {
        model.postErrorPage(
          windowId, -1,
          " " + StringResources.getString(model, R.string.error_title_generic),
          state.message ?: ""
        )
      }
      
      DownloadStatus.DOWNLOADING -> {
        // 512 of 2048 bytes gives 0.25.
        val progress = state.bytesDone / state.totalBytes.toDouble()
        model.postProgressUpdate(windowId, progress)
      }

      else -> {}
    }
  }

  override suspend fun emit(value: DownloadProgress) {
    handleDownload(value)
  }
}
