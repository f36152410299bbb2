package unnamed;

import jp.co.mirito.hsb.activity.MainActivity;

/**
 * Sets the injected fields of MainActivity.
 */
public final class MainActivityInjector {
    public static void injectBrowsingPolicy(MainActivity instance, BrowsingPolicy value) {
        instance.browsingPolicy = value;
    }
}
