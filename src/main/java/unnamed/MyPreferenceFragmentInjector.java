/*
 * Three static setters each write one field of the fragment directly; they don't depend on each
 * other, so their order is free, and a null value is stored as it is.
 */
package unnamed;

import jp.co.mirito.hsb.fragment.MyPreferenceFragment;
import jp.co.mirito.hsb.model.interfaces.Credentials;

/**
 * Sets the injected fields of MyPreferenceFragment; the fragment component injects it through injectInto.
 */
public interface MyPreferenceFragmentInjector {
    void injectInto(MyPreferenceFragment instance);

    static void injectCredentials(MyPreferenceFragment instance, Credentials value) {
        instance.credentials = value;
    }

    static void injectBrowsingPolicy(MyPreferenceFragment instance, BrowsingPolicy value) {
        instance.browsingPolicy = value;
    }

    static void injectHsbCoreData(MyPreferenceFragment instance, HsbCoreData value) {
        instance.hsbCoreData = value;
    }
}
