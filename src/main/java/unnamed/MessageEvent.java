package unnamed;

/**
 * A message for the user. The handled flag makes a replayed event act only once.
 */
public final class MessageEvent {
    private final String message;
    private boolean handled;

    public MessageEvent(String message) {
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
