package unnamed;

import jp.co.mirito.hsb.HSBFirebaseMessagingService;
import jp.co.mirito.hsb.model.interfaces.Credentials;

/**
 * Sets the injected fields of HSBFirebaseMessagingService; the service component injects it through inject.
 */
public interface HSBFirebaseMessagingServiceInjector {
    void inject(HSBFirebaseMessagingService instance);

    static void injectFcmSsoRepository(HSBFirebaseMessagingService instance, DataSession value) {
        instance.fcmSsoRepository = value;
    }

    static void injectCredentials(HSBFirebaseMessagingService instance, Credentials value) {
        instance.credentials = value;
    }
}
