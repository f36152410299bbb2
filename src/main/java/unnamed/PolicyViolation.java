/*
 * A value object with three final fields set in the constructor; type says which policy rule is
 * broken and severity separates a warning from an error, while message is passed through
 * unchanged.
 */
package unnamed;

/**
 * One way the device breaks the browsing policy, with its severity and the message for the user.
 */
public final class PolicyViolation {
    public enum ViolationType {
        VIOLATION_MISSING_PASSCODE,
        VIOLATION_PASSCODE_TOO_SHORT,
        VIOLATION_USERNAME_STORE_NOT_ALLOWED,
        VIOLATION_PASSWORD_STORE_NOT_ALLOWED,
        VIOLATION_USER_AND_PASS_NOT_ALLOWED
    }

    public enum Severity {
        WARNING,
        ERROR
    }

    private final ViolationType type;
    private final Severity severity;
    private final String message;

    /**
     * No argument is checked, so any field may be null.
     */
    public PolicyViolation(ViolationType type, Severity severity, String message) {
        this.type = type;
        this.severity = severity;
        this.message = message;
    }

    public ViolationType getType() {
        return type;
    }

    public Severity getSeverity() {
        return severity;
    }

    public String getMessage() {
        return message;
    }
}
