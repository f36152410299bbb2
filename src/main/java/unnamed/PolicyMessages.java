package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The result list of device authentication: [message] for an error, [token, body] for success.
 * The handled flag makes a replayed event act only once.
 */
public final class PolicyMessages {
    private final List<String> messages;
    private boolean handled;

    public PolicyMessages(ArrayList<String> messages) {
        this.messages = messages;
    }

    public List<String> messages() {
        return messages;
    }

    public boolean handled() {
        return handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }
}
