/*
 * Each static method assigns one value straight to a field of the given fragment, with no null
 * check and no return value, so a field is only set once its own method has run.
 */
package unnamed;

import jp.co.mirito.hsb.fragment.MainWebViewFragment;
import jp.co.mirito.hsb.model.interfaces.Credentials;

/**
 * Sets the injected fields of MainWebViewFragment; the fragment component injects it through injectInto.
 */
public interface MainWebViewFragmentInjector {
    void injectInto(MainWebViewFragment instance);

    static void injectCredentials(MainWebViewFragment instance, Credentials value) {
        instance.credentials = value;
    }

    static void injectBrowsingPolicy(MainWebViewFragment instance, BrowsingPolicy value) {
        instance.browsingPolicy = value;
    }

    static void injectHsbCoreData(MainWebViewFragment instance, HsbCoreData value) {
        instance.hsbCoreData = value;
    }
}
