package unnamed;

/**
 * The host and port that asked for a client certificate. The handled flag makes a replayed event
 * act only once.
 */
public final class ProxyEvent {
    private final String host;
    private final int port;
    private boolean handled;

    public ProxyEvent(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String host() {
        return host;
    }

    public int port() {
        return port;
    }

    public boolean handled() {
        return handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }
}
