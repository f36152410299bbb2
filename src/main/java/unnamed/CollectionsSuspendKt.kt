package unnamed

// Suspends on each element in turn.
public suspend fun Collection<fl0>.forEachSuspending() {
    // Runs sequentially: each j0 finishes before the next starts. An empty collection returns at
    // once.
    forEach {
        it.j0()
    }
}
