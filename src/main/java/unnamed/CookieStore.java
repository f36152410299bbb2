/*
 * Backs a java.net CookieHandler with the Android WebKit CookieManager, kept in one static field.
 * The nested Companion fills that field lazily under a lock and turns on cookie acceptance,
 * including for file scheme URLs. get turns the stored cookie string for a host into a Cookie
 * request header. put copies name=value pairs from Set-Cookie responses into the manager and skips
 * pairs it already holds.
 */
package unnamed;

import timber.log.Timber;
import kotlin.jvm.internal.Intrinsics;
import android.util.ArrayMap;
import android.webkit.CookieManager;

import java.net.CookieHandler;
import java.net.HttpCookie;
import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class CookieStore extends CookieHandler {
    public static final int $stable = 0;


    public static final class Companion {

        /**
         * 简单说，它的作用是 保证并发环境中只初始化一次 CookieManager，避免重复创建或覆盖
         */
        private synchronized void ensureInitialized() {
            // The field is checked again inside the lock, so threads that both saw null in
            // getCookieManager fetch and configure the manager only once.
            if (CookieStore.getCookieManager() == null) {
                CookieStore.setCookieManager(CookieManager.getInstance());
                CookieManager manager = CookieStore.getCookieManager();
                if (manager != null) {
                    manager.setAcceptCookie(true);
                }
                CookieManager.setAcceptFileSchemeCookies(true);
            }
        }

        public static final void initialize(Companion companion) {
            companion.ensureInitialized();
        }

        public final CookieManager getCookieManager() {
            // Unlocked fast path: once the field is set, later calls return it without taking the
            // Companion lock.
            if (CookieStore.getCookieManager() == null) {
                ensureInitialized();
            }
            return CookieStore.getCookieManager();
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }


    }
    private static CookieManager cookieManager;
    public static final Companion companion = new Companion(null);
    private static final String TAG = CookieStore.class.getSimpleName();

    {
        // Instance initializer, so it runs on every construction; after the first one the locked
        // check finds the manager set and does nothing.
        CookieStore.Companion.initialize(companion);  //内部类初始化
    }

    public static final CookieManager getCookieManager() {
        return cookieManager;
    }
    public static final void setCookieManager(CookieManager cookieManager) {
        CookieStore.cookieManager = cookieManager;
    }
    @Override
    public Map get(URI uri, Map requestHeaders) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        Intrinsics.checkNotNullParameter(requestHeaders, "requestHeaders");
        // Lookup is by host only, so every URI on one host gets the same cookie string whatever
        // its path or scheme.
        String host = uri.getHost();
        Map map = new ArrayMap();
        String cookie = cookieManager != null ? cookieManager.getCookie(host) : null;
        if (cookie != null) {
            // The whole stored string, such as a=1; b=2, becomes one header value; with no cookie
            // the returned map is empty.
            map.put("Cookie", CollectionsKt.listOf(cookie));
        }
        // Cookie values are not written to the log.
        Timber.tag(TAG).d("Cookie for get operation --> " + (cookie != null ? "<redacted>" : null));
        return map;
    }
    @Override
    public void put( URI uri,  Map responseHeaders) {


        Intrinsics.checkNotNullParameter(uri, "uri");
        Intrinsics.checkNotNullParameter(responseHeaders, "responseHeaders");
        for (String header : (Set<String>) responseHeaders.keySet()) {
            if (header != null && (StringsKt.equals(header, "Set-Cookie2", true) || StringsKt.equals(header, "Set-Cookie", true))) {
                List<String> list = (List) responseHeaders.get(header);
                if (list != null) {
                    for (String cookie : list) {
                        // Only the first cookie of each header value is used; a value
                        // HttpCookie.parse cannot read throws IllegalArgumentException, which is
                        // not caught here.
                        HttpCookie httpCookie = HttpCookie.parse(cookie).get(0);
                        if (httpCookie.getDomain() != null && httpCookie.getName() != null && httpCookie.getValue() != null) {

                            String format = String.format("%s=%s", Arrays.copyOf(new Object[]{httpCookie.getName(), httpCookie.getValue()}, 2));
                            Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
                            String cookieGroup = httpCookie.getDomain();
                            Intrinsics.checkNotNullExpressionValue(cookieGroup, "cookieGroup");
                            // Without a Domain attribute getDomain is null and the cookie was
                            // already skipped above; only an empty domain falls back to the full
                            // request URI.
                            if (cookieGroup.length() == 0) {
                                cookieGroup = uri.toString();
                            }
                            // Example: sid=abc; Domain=example.com gives key example.com and pair
                            // sid=abc; if the manager holds a=1; sid=abc the pair is found and
                            // logged, while sid=xyz would be stored.
                            String storedCookies = cookieManager != null ? cookieManager.getCookie(cookieGroup) : null;
                            // Stores only when nothing is held for the key or the held pairs do
                            // not include this name=value.
                            if ((storedCookies == null || storedCookies.length() == 0) || !Arrays.asList(storedCookies.split("; ")).contains(format)) {
                                if (cookieManager != null) {
                                    cookieManager.setCookie(cookieGroup, format);
                                }
                            } else {
                                // Only the cookie name is logged, never its value.
                                Timber.tag(TAG).d("Blocked duplicate cookie --> " + httpCookie.getName());
                            }
                        }
                    }
                }
            }
        }



    }


}
