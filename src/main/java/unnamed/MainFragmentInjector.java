package unnamed;

import jp.co.mirito.hsb.fragment.MainFragment;
import jp.co.mirito.hsb.model.interfaces.Credentials;

/**
 * Sets the injected fields of MainFragment; the fragment component injects it through injectInto.
 */
public interface MainFragmentInjector {
    void injectInto(MainFragment instance);

    static void injectCredentials(MainFragment instance, Credentials value) {
        instance.credentials = value;
    }

    static void injectHsbCoreData(MainFragment instance, HsbCoreData value) {
        instance.hsbCoreData = value;
    }
}
