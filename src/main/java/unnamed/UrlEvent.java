package unnamed;

/**
 * A URL for the WebView to load. The handled flag makes a replayed event load it only once.
 */
public final class UrlEvent {
    private final String url;
    private boolean handled;

    public UrlEvent(String url) {
        this.url = url;
    }

    public String url() {
        return url;
    }

    public boolean handled() {
        return handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }
}
