/*
 * Downloads a URL into a file and reports progress as a Flow of DownloadProgress values, run on
 * the IO dispatcher. Each task goes into a shared map keyed by id. Its mutable status there is the
 * only link between download and cancel: cancel sets CANCELED, and the copy loop checks it after
 * every read. The flow sends a blocking GET, then streams the body into the target file. Once the
 * response has passed its status check, the finally block closes the streams and deletes the file
 * unless the stored status is COMPLETED.
 */
package unnamed

import timber.log.Timber
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.BufferedSink
import okio.BufferedSource
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okio.buffer
import okio.sink

/**
 * All task state lives in the companion map, so a cancel made through one instance reaches a
 * download started by another.
 */
class Downloader(
    private val hsbCoreData: HsbCoreData,
    private val httpClient: OkHttpClient
) : DataClient {

    companion object{
        // Download tasks by id, shared by all instances
        private val tasks = ConcurrentHashMap<Long, DownloadTask>()
        private const val TAG = "Downloader"
    }

    /**
     * Returns false for an unknown id, since a missing task's null status never equals CANCELED.
     */
    private suspend fun checkCanceled(id: Long): Boolean {
        val task = tasks[id]
        return task?.status == DownloadStatus.CANCELED
    }

    private suspend fun putTask(task: DownloadTask) {
        tasks[task.id] = task
    }

    /**
     * Changes the same DownloadTask object that putTask stored, so the caller's reference sees the
     * new status too.
     */
    private suspend fun applyStatus(id: Long, status: DownloadStatus) {
        tasks[id]?.status = status
    }

    /**
     * The task is registered before the request so that cancel can find it at once; execute below
     * blocks, which is why the flow is moved to Dispatchers.IO.
     */
    override suspend fun download(task: DownloadTask): Flow<DownloadProgress> = flow {
        putTask(task)
        applyStatus(task.id, DownloadStatus.QUEUED)

        val requestBuilder = Request.Builder()
        requestBuilder.url(task.url)
        task.getHeaders()?.forEach { (key, value) ->
            requestBuilder.addHeader(key, value)
        }
        val response = httpClient.newCall(requestBuilder.get().build()).execute()

        // This return comes before the try, so a failed response touches no file and deletes none.
        if (response.isSuccessful == false) {
            response.close()
            applyStatus(task.id, DownloadStatus.FAILED)
            emit(DownloadProgress(task.id, -1L, 0L, DownloadStatus.FAILED, response.message, targetFile = task.targetFile))
            return@flow
        }

        var bodySouce: BufferedSource? = null
        var sink: BufferedSink? = null
        var downloadedCount = 0L
        try {
            val body = response.body
            bodySouce = body?.source()

            val file = File(task.targetFile)

            // An existing target file counts as finished: its length is reported, its status stays
            // COMPLETED, and the finally block keeps it.
            if (file.exists()) {
                applyStatus(task.id, DownloadStatus.COMPLETED)
                Timber.tag(TAG).i( "Download Complete")
                emit(DownloadProgress(task.id, file.length(), downloadedCount, DownloadStatus.COMPLETED, targetFile = task.targetFile))
                return@flow
            }

            val parentDir = file.parentFile
            parentDir?.mkdirs()
            file.createNewFile()

            sink = file.sink().buffer()

            // A missing or zero Content-Length header falls back to the body's contentLength,
            // which OkHttp reports as -1 when unknown.
            var fileLength: Long = response.header("Content-Length", "0")?.toLong() ?: 0L
            if (fileLength <= 0L) {
                fileLength = body?.contentLength() ?: 0L
            }

            applyStatus(task.id, DownloadStatus.DOWNLOADING)

            emit(DownloadProgress(task.id, fileLength, 0L, targetFile = task.targetFile))

            while (true) {
                // Moves up to 2048 bytes straight into the sink's buffer and returns -1 at end of
                // stream; a null source also gives -1.
                val readSize = bodySouce?.read(sink.buffer, 2 * 1024L) ?: -1L
                if (readSize > 0) {
                    applyStatus(task.id, DownloadStatus.DOWNLOADING)
                    emit(DownloadProgress(task.id, fileLength, downloadedCount, DownloadStatus.DOWNLOADING, targetFile = task.targetFile))
                    downloadedCount += readSize
                }
                // This check also runs after the final read, so a cancel that lands during the
                // last chunk still emits CANCELED.
                val isCanceled = checkCanceled(task.id)
                if (isCanceled) {
                    Timber.tag(TAG).i( "Download Canceled")
                    emit(DownloadProgress(task.id, fileLength, downloadedCount, DownloadStatus.CANCELED, targetFile = task.targetFile))
                    break
                }
                if (readSize <= -1L) break
            }

            Timber.tag(TAG).i( "size: downloadBytes ${downloadedCount} vs fileSize ${fileLength}")
            // The bytes read so far go to the file before its length is reported.
            sink.flush()

            // A length of -1 means unknown, so any byte count ends as COMPLETED. For example, 5000
            // read of 5000 completes, but 4000 of 5000 fails unless the download was canceled.
            if (downloadedCount == fileLength || fileLength == -1L) {
                applyStatus(task.id, DownloadStatus.COMPLETED)
                Timber.tag(TAG).i( "Download Complete")
                emit(DownloadProgress(task.id, fileLength, file.length(), DownloadStatus.COMPLETED, targetFile = task.targetFile))
            } else if (!checkCanceled(task.id)) {
                applyStatus(task.id, DownloadStatus.FAILED)
                emit(DownloadProgress(task.id, -1L, downloadedCount, DownloadStatus.FAILED, "$downloadedCount of $fileLength bytes", targetFile = task.targetFile))
            }
        } catch (e: IOException) {
            e.printStackTrace()
            applyStatus(task.id, DownloadStatus.FAILED)
            emit(DownloadProgress(task.id, -1L, downloadedCount, DownloadStatus.FAILED, e.message, targetFile = task.targetFile))
        } finally {
            sink?.flush()
            sink?.close()
            bodySouce?.close()
            // A download that did not complete leaves no partial file that a retry would take for
            // the whole one.
            if (tasks[task.id]?.status != DownloadStatus.COMPLETED) File(task.targetFile).delete()
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Ignores unknown ids. The running flow sees the new status on its next loop pass and stops,
     * and its finally block then deletes the partial file.
     */
    override suspend fun cancel(id: Long) {
        if (tasks.containsKey(id)) {
            val task = tasks[id]
            if(task != null) {
                task.status = DownloadStatus.CANCELED
            }
        }
    }
}
