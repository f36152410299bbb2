/*
 * Background worker whose every run, on the IO dispatcher, logs a not-implemented message under
 * its tag and returns Result.failure, without reading its input data.
 */
package jp.co.mirito.hsb.workers

import timber.log.Timber
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FaviDownloadWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val methodName = "doWork"

        Timber.tag(TAG).d("[$methodName] Error: Not currently implemented!");

        // A failure result, unlike retry, tells WorkManager not to run this request again.
        return@withContext Result.failure()
    }

    companion object {
        private const val TAG = "FaviDownloadWorker"
        private const val MULTI_URL_PAYLOAD = "urlPayload"
    }
}
