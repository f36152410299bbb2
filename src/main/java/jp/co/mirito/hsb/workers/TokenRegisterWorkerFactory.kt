package jp.co.mirito.hsb.workers

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import unnamed.DataSession

/**
 * The worker factory the app hands WorkManager at start: it creates the @HiltWorker
 * TokenRegisterWorker with the graph's DataSession. For any other worker it returns null, so
 * WorkManager creates that one itself.
 */
class TokenRegisterWorkerFactory(private val dataSession: DataSession) : WorkerFactory() {
    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters,
    ): ListenableWorker? =
        if (workerClassName == TokenRegisterWorker::class.java.name) {
            TokenRegisterWorker(appContext, workerParameters, dataSession)
        } else {
            null
        }
}
