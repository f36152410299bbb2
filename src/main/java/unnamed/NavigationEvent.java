package unnamed;

/**
 * Asks the activity to show another screen: the main browser, the start view or the custom
 * (notification permission) dialog. The handled flag makes a replayed event act only once.
 */
public final class NavigationEvent {
    public enum Target {
        MAIN_BROWSER,
        START_VIEW,
        CUSTOM_DIALOG
    }

    private final Target target;
    private boolean handled;

    public NavigationEvent(Target target) {
        this.target = target;
    }

    public Target target() {
        return target;
    }

    public boolean handled() {
        return handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }
}
