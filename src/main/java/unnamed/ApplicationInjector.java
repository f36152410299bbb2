package unnamed;

import jp.co.mirito.hsb.application.HSBApplication;

/**
 * Injects HSBApplication (Hilt's generated injector interface for the application).
 */
public interface ApplicationInjector {
    void inject(HSBApplication application);
}
