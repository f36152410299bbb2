package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch

/**
 * Collects a [Flow], dropping all emitted items
 */
suspend fun <T> Flow<T>.drain() {
    collect { }
}

/**
 * Runs [f] for each item, cancelling a still running call when a newer item arrives
 */
suspend fun <T> Flow<T>.collectTransformed(f: suspend (T) -> Unit) {
    // A zero-capacity buffer replaces the default one behind mapLatest; the empty collect() just
    // drives the flow so f runs.
    mapLatest(f).buffer(0).collect()
}

suspend fun <T> FlowCollector<T>.collectInto(flow: Flow<T>) {
    ensureActive()
    flow.collect(this)
}

/**
 * Consume a [Flow] in parallel
 */
fun <T> Flow<T>.launchCollection(scope: CoroutineScope): Job {
    // The returned Job lets the caller stop collection; items are discarded.
    return scope.launch { collect {} }
}
