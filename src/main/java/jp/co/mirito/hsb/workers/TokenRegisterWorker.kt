/*
 * Background worker, built by Hilt with an injected DataSession, that registers a token taken from
 * its input data. doWork reads the string stored under TAG_PAYLOAD on the IO dispatcher and passes
 * it to registerToken. A missing value ends the run as a failure.
 */
package jp.co.mirito.hsb.workers

import timber.log.Timber
import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import unnamed.DataSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@HiltWorker
class TokenRegisterWorker @AssistedInject constructor(@Assisted ctx: Context, @Assisted params: WorkerParameters,
                                                      private val fcmSSSORepository: DataSession)
    : CoroutineWorker(ctx, params) {
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val methodName = "doWork"

        val workData: String? = inputData.getString(TAG_PAYLOAD)

        return@withContext if(workData == null) {
            Timber.tag(TAG).d("[$methodName] Error: Payload missing!");
            Result.failure()
        } else {
            // Exceptions from registerToken are not caught here, so they propagate out of doWork.
            fcmSSSORepository.registerToken(workData)

            Result.success()
        }
    }

    companion object {
        private const val TAG = "TokenRegWorker"
        /**
         * Public so that the code building the work request can store the token under this same
         * key.
         */
        const val TAG_PAYLOAD = "PayloadTag"
    }
}
