/*
 * Download contract: start a task as a progress flow, or cancel one by its id.
 */
package unnamed

import kotlinx.coroutines.flow.Flow

interface DataClient {
    suspend fun download(task: DownloadTask): Flow<DownloadProgress>

    suspend fun cancel(id: Long)
}
