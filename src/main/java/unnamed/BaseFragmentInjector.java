package unnamed;

import jp.co.mirito.hsb.model.interfaces.Credentials;

/**
 * Sets the injected fields of BaseFragment; the fragment component injects it through injectInto.
 */
public interface BaseFragmentInjector {
    void injectInto(BaseFragment instance);

    static void injectCredentials(BaseFragment instance, Credentials value) {
        instance.credentials = value;
    }
}
