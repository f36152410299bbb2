package jp.co.mirito.hsb.viewmodel

import timber.log.Timber
import android.util.Base64
import java.io.FileOutputStream
import jp.co.mirito.hsb.R
import jp.co.mirito.hsb.application.HSBApplication

internal suspend fun savePdfBlob(
  base64Data: String,
  application: HSBApplication,
  model: MainWebViewModel,
  windowId: String,
  filePath: String
) {
  var fileOutputStream: FileOutputStream? = null
  try {
    val decoded = Base64.decode(base64Data, Base64.DEFAULT)
    // This is always the same file (filePath), so each blob replaces the previous one. It
    // is written where addDownloadedFile announces it.
    fileOutputStream = FileOutputStream(filePath)
    fileOutputStream?.write(decoded)

    // Reached only after decoding and writing succeed. Failures are only logged, and the file is
    // not recorded.
    model.addDownloadedFile(
      windowId, filePath, application.getString(R.string.pdf_previewer)
    )

  } catch (e: Exception) {
    Timber.tag("MainWebVM").e(e.toString())
  } finally {
    fileOutputStream?.close()
  }
}
