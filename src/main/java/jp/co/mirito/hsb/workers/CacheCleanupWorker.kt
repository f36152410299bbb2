/*
 * Runs a one-time background job that prunes stored data under the app's files directory.
 * enqueueCleanup submits a request with empty input data, and doWork runs the three CacheCleaner
 * passes in order on the IO dispatcher.
 */
package jp.co.mirito.hsb.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import jp.co.mirito.hsb.util.CacheCleaner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CacheCleanupWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        // Any exception from a cleaner call prints its stack trace and ends the run with a failure
        // result. Passes that already ran are not undone, and later passes are skipped.
        return@withContext try {
            val path = applicationContext.filesDir.path

            CacheCleaner.removeStaleFiles(path)
            CacheCleaner.removeOldEntries(path)
            CacheCleaner.removeExpired(path)

            Result.success() // Worker finished successfully
        } catch (e : Exception) {
            e.printStackTrace()

            Result.failure() // Worker failed
        }
    }

    companion object {
        private const val TAG = "CacheCleanupWorker"

        fun enqueueCleanup(context: Context) {
            val myWorkBuilder = OneTimeWorkRequest.Builder(CacheCleanupWorker::class.java)
            val myDataBuilder = Data.Builder()
            val myWork = myWorkBuilder
                .setInputData(myDataBuilder.build())
                .build()

            WorkManager.getInstance(context).enqueue(myWork)
        }
    }
}
