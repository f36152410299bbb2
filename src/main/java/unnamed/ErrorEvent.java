package unnamed;

/**
 * An error message for the user. The handled flag makes a replayed event act only once.
 */
public final class ErrorEvent {
    private final String message;
    private boolean handled;

    public ErrorEvent(String message) {
        this.message = message;
    }

    public String message() {
        return message;
    }

    public boolean handled() {
        return handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }
}
