/*
 * Stores six fields fixed at construction and returns each through a getter; the permissions list
 * is kept as the same object the caller passed, not a copy, so later changes to that list show
 * through.
 */
package unnamed;

import java.util.List;

/**
 * A page's request for device permissions, held by MainWebViewModel until the user answers it.
 */
public final class PermissionRequestInfo {

    /**
     * Only two kinds of request are told apart.
     */
    public enum Type { MEDIA, LOCATION }

    private final String windowId;
    private final String host;
    private final String origin;
    private final int requestCode;
    private final List<String> permissions;
    private final Type type;

    /**
     * No argument is checked; null values are stored as given.
     */
    public PermissionRequestInfo(String windowId, String host, String origin, int requestCode,
            List<String> permissions, Type type) {
        this.windowId = windowId;
        this.host = host;
        this.origin = origin;
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.type = type;
    }

    public String getWindowId() {
        return windowId;
    }

    /** The name the prompt shows for the requester: its host. */
    public String getPermissionName() {
        return host;
    }

    public String getOrigin() {
        return origin;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        // origin and requestCode are left out, so two requests that differ only in those print the
        // same.
        return "PermissionRequestInfo(windowId=" + windowId + ", host=" + host + ", type=" + type
                + ", permissions=" + permissions + ")";
    }
}
