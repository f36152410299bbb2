package unnamed

import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.FlowCollector

suspend fun <T> FlowCollector<T>.safeCollect(channel: ReceiveChannel<T>, closeOnEnd: Boolean) {
    doSafeCollect(
        channel,
        closeOnEnd
    )
}

suspend fun <T> FlowCollector<T>.safeCollectUnit(channel: ReceiveChannel<T>) {
    doSafeCollect(
        channel,
        true
    )
}

/**
 * Emits every element received from [channel] until it is closed, rethrowing its close cause if any.
 * When [closeOnEnd] is set, the channel is cancelled afterwards, with the failure as cause when there is one.
 */
private suspend fun <T> FlowCollector<T>.doSafeCollect(
    channel: ReceiveChannel<T>,
    closeOnEnd: Boolean
) {
    ensureActive()
    try {
        while (true) {
            val result = channel.receiveCatching()
            // A close with a cause rethrows it so the collector fails; a normal close only ends
            // the loop.
            if (result.isClosed) {
                result.exceptionOrNull()?.let { throw it }
                break
            }
            emit(result.getOrThrow())
        }
    } catch (e: Throwable) {
        // The caught error, including cancellation while suspended in receive or emit, becomes the
        // cancel cause.
        if (closeOnEnd) {
            channel.cancelConsumed(e)
        }
        throw e
    }
    if (closeOnEnd) {
        channel.cancelConsumed(null)
    }
}
