/*
 * Blocks one thread until a coroutine completes, then returns its result or throws its failure.
 * joinBlocking runs on that thread, in turn running queued events of an optional event loop and
 * parking for the delay that loop reports. afterCompletion wakes the thread when completion
 * happens on another thread. Parking and waking go through a parking hook when one is installed,
 * and through LockSupport otherwise.
 */
package unnamed;

import java.util.concurrent.locks.LockSupport;

final class BlockingCoroutine extends AbstractCoroutine {
    private final Thread blockedThread;
    /**
     * May be null; then the loop parks with no time limit and relies on afterCompletion to unpark
     * it.
     */
    private final EventLoop eventLoop;

    public BlockingCoroutine(CoroutineContext parentContext, Thread blockedThread, EventLoop eventLoop) {
        super(parentContext, true, true);
        this.blockedThread = blockedThread;
        this.eventLoop = eventLoop;
    }

    public final Object joinBlocking() {
        try {
            ParkingHook hook = ParkingHooks.getParkingHook();
            if (hook != null) {
                hook.beginJoin();
            }
            try {
                if (eventLoop != null) {
                    // Raises the loop's use count for the whole wait; the finally below lowers it
                    // by the same amount even when the wait throws.
                    EventLoop.incrementUseCountDefault(eventLoop, false, 1, null);
                }
                try {
                    while (true) {
                        // Thread.interrupted clears the flag, so the coroutine is cancelled with
                        // the same exception that is then thrown.
                        if (Thread.interrupted()) {
                            InterruptedException interrupted = new InterruptedException();
                            cancelCoroutine(interrupted);
                            throw interrupted;
                        }
                        long parkNanos;
                        if (eventLoop != null) {
                            parkNanos = eventLoop.processNextEvent();
                        } else {
                            parkNanos = Long.MAX_VALUE;
                        }
                        // Checked after the event runs, so a completion caused by that event ends
                        // the wait without parking.
                        if (isCompleted()) {
                            break;
                        }
                        ParkingHook loopHook = ParkingHooks.getParkingHook();
                        if (loopHook != null) {
                            loopHook.park(this, parkNanos);
                        } else {
                            LockSupport.parkNanos(this, parkNanos);
                        }
                    }
                } finally {
                    if (eventLoop != null) {
                        EventLoop.decrementUseCountDefault(eventLoop, false, 1, null);
                    }
                }
            } finally {
                ParkingHook endHook = ParkingHooks.getParkingHook();
                if (endHook != null) {
                    endHook.endJoin();
                }
            }
            Object state = StateUtils.unboxState(getState());
            // A failed coroutine leaves an ExceptionalCompletion; its cause is thrown instead of
            // returned.
            if (state instanceof ExceptionalCompletion) {
                throw ((ExceptionalCompletion) state).cause;
            }
            return state;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    @Override
    protected boolean isScopedCoroutine() {
        return true;
    }

    @Override
    protected void afterCompletion(Object state) {
        // When completion runs on the blocked thread itself, that thread is not parked and sees
        // isCompleted on its next check, so no unpark is needed.
        if (!ObjectChecks.areEqual(Thread.currentThread(), blockedThread)) {
            Thread thread = blockedThread;
            ParkingHook hook = ParkingHooks.getParkingHook();
            if (hook != null) {
                hook.unpark(thread);
            } else {
                LockSupport.unpark(thread);
            }
        }
    }

    // Rethrows a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and erased here, so the cast does
        // nothing and checked throwables escape unchanged.
        throw (T) thrown;
    }
}
