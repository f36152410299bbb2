package unnamed;

import jp.co.mirito.hsb.application.HSBApplication;

/**
 * Sets the injected fields of HSBApplication.
 */
public final class HSBApplicationInjector {
    public static void injectHsbCoreData(HSBApplication instance, HsbCoreData value) {
        instance.hsbCoreData = value;
    }
}
