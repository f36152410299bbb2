/*
 * Immutable-looking value that describes one message for the user: how to show it (dialog, toast
 * or snack), an optional title, the required text, an optional exception, and a mutable flag for
 * whether the user has seen it. The extra constructors fill in defaults and all delegate to the
 * five-argument one. Equality and hashing cover all five fields, so calling setWasSeenByUser
 * changes both results for the same object.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DisplayMessage {
    public static final int $stable = 8;
    private final Throwable exception;
    private final String message;
    private final String title;
    private final DisplayType type;
    /**
     * Only non-final field; because it takes part in equals and hashCode, changing it while the
     * object is a hash key moves it to another bucket.
     */
    private boolean wasSeenByUser;

    public enum DisplayType {
        DIALOG,
        TOAST,
        SNACK
    }

    /**
     * Type and message are checked and rejected with an exception when null; title and exception
     * may be null.
     */
    public DisplayMessage(DisplayType type, String title, String message, Throwable exception, boolean wasSeenByUser) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(message, "message");
        this.type = type;
        this.title = title;
        this.message = message;
        this.exception = exception;
        this.wasSeenByUser = wasSeenByUser;
    }

    public DisplayMessage(DisplayType type, String title, String message, Throwable exception) {
        this(type, title, message, exception, false);
    }

    public DisplayMessage(DisplayType type, String title, String message) {
        this(type, title, message, null, false);
    }

    // Default-argument constructor: set bits in mask mark arguments that fall back to their defaults.
    public /* synthetic */ DisplayMessage(DisplayType displayType, String title, String message, Throwable exception, boolean wasSeenByUser, int mask, DefaultConstructorMarker marker) {
        // Bit 2 drops title to null, bit 8 drops exception to null, and bit 16 forces the flag to
        // false; for example mask 24 keeps the title but clears exception and flag. Type and
        // message are always passed through unchanged.
        this(displayType, (mask & 2) != 0 ? null : title, message, (mask & 8) != 0 ? null : exception, (mask & 16) != 0 ? false : wasSeenByUser);
    }

    public final String getMessage() {
        return this.message;
    }

    public final String getTitle() {
        return this.title;
    }

    public final DisplayType getType() {
        return this.type;
    }

    public final boolean isWasSeenByUser() {
        return this.wasSeenByUser;
    }

    public final void setWasSeenByUser(boolean wasSeenByUser) {
        this.wasSeenByUser = wasSeenByUser;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DisplayMessage)) {
            return false;
        }
        DisplayMessage displayMessage = (DisplayMessage) obj;
        return this.type == displayMessage.type && Intrinsics.areEqual(this.title, displayMessage.title) && Intrinsics.areEqual(this.message, displayMessage.message) && Intrinsics.areEqual(this.exception, displayMessage.exception) && this.wasSeenByUser == displayMessage.wasSeenByUser;
    }

    public int hashCode() {
        // Combined with the usual multiplier 31: type, then title (0 when null), then message,
        // then exception (0 when null), then the flag.
        int titlePart = (this.type.hashCode() * 31) + (this.title == null ? 0 : this.title.hashCode());
        int exceptionPart = (((((titlePart * 31) + this.message.hashCode()) * 31) + (this.exception != null ? this.exception.hashCode() : 0)) * 31);
        boolean seen = this.wasSeenByUser;
        int seenBit = 1;
        // Leaves seenBit at 1 when seen and sets it to 0 otherwise, so the flag adds 1 or 0.
        if (!seen) {
            seenBit = seen ? 1 : 0;
        }
        return exceptionPart + seenBit;
    }

    public String toString() {
        return "DisplayMessage(type=" + this.type + ", title=" + this.title + ", message=" + this.message + ", exception=" + this.exception + ", wasSeenByUser=" + this.wasSeenByUser + ')';
    }
}
