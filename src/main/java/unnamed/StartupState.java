package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * One panel of the start wizard: its type, the passcode length the passcode panel asks for, and
 * the message of the done and error panels.
 */
public final class StartupState {
    public enum StartupStateType {
        STARTUP_STATE, SETUP_STATE, ABOUT_STATE, REGISTER_STATE, PASSCODE_STATE, PROCESSING_STATE, DONE_STATE, ERROR_STATE
    }

    private final StartupStateType type;
    private final Integer passwordLength;
    private final String message;
    private final Boolean backNavigation;
    private Boolean handled;

    public StartupState(StartupStateType type, Integer passwordLength, String message, Boolean backNavigation, Boolean handled) {
        this.type = type;
        this.passwordLength = passwordLength;
        this.message = message;
        this.backNavigation = backNavigation;
        this.handled = handled;
    }

    /** The mask bits 2, 4, 8, 16 give the 2nd to 5th arguments their defaults (0, null, false, false). */
    public StartupState(StartupStateType type, Integer passwordLength, String message, Boolean backNavigation, Boolean handled, int mask, DefaultConstructorMarker marker) {
        this(type, (mask & 2) != 0 ? Integer.valueOf(0) : passwordLength, (mask & 4) != 0 ? null : message,
                (mask & 8) != 0 ? Boolean.FALSE : backNavigation, (mask & 16) != 0 ? Boolean.FALSE : handled);
    }

    public StartupStateType getType() {
        return type;
    }

    public Integer getPasswordLength() {
        return passwordLength;
    }

    public String getMessage() {
        return message;
    }

    public Boolean getBackNavigation() {
        return backNavigation;
    }

    public Boolean getHandled() {
        return handled;
    }

    public void setHandled(Boolean handled) {
        this.handled = handled;
    }
}
