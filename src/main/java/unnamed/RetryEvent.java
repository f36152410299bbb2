package unnamed;

/**
 * A retry count. The handled flag makes a replayed event act only once.
 */
public final class RetryEvent {
    private final int retryCount;
    private boolean handled;

    public RetryEvent(int retryCount) {
        this.retryCount = retryCount;
    }

    public int retryCount() {
        return retryCount;
    }

    public boolean handled() {
        return handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }
}
