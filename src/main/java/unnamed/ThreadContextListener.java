/*
 * Declares an update call whose Object result a caller can pass back to restore.
 */
package unnamed;

public interface ThreadContextListener extends ou.b {

    public abstract Object updateThreadContext(ou coroutineContext);

    public abstract void restoreThreadContext(ou coroutineContext, Object obj);
}
