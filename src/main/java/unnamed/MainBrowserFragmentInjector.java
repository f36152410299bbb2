package unnamed;

import jp.co.mirito.hsb.fragment.MainBrowserFragment;

/**
 * Sets the injected fields of MainBrowserFragment; the fragment component injects it through injectInto.
 */
public interface MainBrowserFragmentInjector {
    void injectInto(MainBrowserFragment instance);

    static void injectHsbCoreData(MainBrowserFragment instance, HsbCoreData value) {
        instance.hsbCoreData = value;
    }

    static void injectBrowsingPolicy(MainBrowserFragment instance, BrowsingPolicy value) {
        instance.browsingPolicy = value;
    }
}
