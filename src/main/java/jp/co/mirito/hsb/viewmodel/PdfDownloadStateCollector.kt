/*
 * Forwards each progress update of one PDF download to the view model for its window. On
 * completion it restores any pending window info before recording the file. On failure it posts a
 * generic error page with the state's message, or an empty one. While downloading it posts
 * bytesDone over totalBytes.
 */
package jp.co.mirito.hsb.viewmodel

import jp.co.mirito.hsb.R
import kotlinx.coroutines.flow.FlowCollector
import unnamed.DownloadProgress
import unnamed.DownloadStatus
import unnamed.DownloadTask
import unnamed.StringResources

internal class PdfDownloadStateCollector(
  private val model: MainWebViewModel,
  private val windowId: String,
  private val download: DownloadTask,
) : FlowCollector<DownloadProgress> {
  override suspend fun emit(value: DownloadProgress) {
    handlePdfDownload(value)
  }
  
  private suspend fun handlePdfDownload(state: DownloadProgress) {
    when (state.status) {
      DownloadStatus.COMPLETED -> {
        // The pending window entry for this window becomes its window info before the file is
        // recorded. With none pending, nothing is restored.
        val oldInfo = model.removePendingWindow(windowId)
        if (oldInfo != null) model.applyWindowInfo(windowId, oldInfo)

        // A missing file or name falls back to the task's file and to the URL's last path segment
        // with any query removed.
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
        // 300 of 1200 bytes gives 0.25.
        val progress = state.bytesDone / state.totalBytes.toDouble()
        model.postProgressUpdate(windowId, progress)
      }
      
      else -> {}
    }
  }
}
