package unnamed;

import java.util.Locale;

/**
 * URL scheme checks.
 */
public final class UrlChecker {
    private UrlChecker() {
    }

    /**
     * True for a plain (unencrypted) http URL, e.g. "http://example.com" or "HTTP://example.com".
     */
    public static boolean isHttp(String url) {
        return url != null && url.toLowerCase(Locale.ROOT).startsWith("http://");
    }
}
