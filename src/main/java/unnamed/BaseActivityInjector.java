/*
 * Static setters that write Credentials, HsbCoreData and the AnalyticsTracker straight into
 * BaseActivity's fields, so those fields must be accessible from this package.
 */
package unnamed;

import jp.co.mirito.hsb.activity.BaseActivity;
import jp.co.mirito.hsb.model.interfaces.Credentials;

/**
 * Sets the injected fields of BaseActivity.
 */
public final class BaseActivityInjector {
    public static void injectCredentials(BaseActivity instance, Credentials value) {
        instance.credentials = value;
    }

    public static void injectHsbCoreData(BaseActivity instance, HsbCoreData value) {
        instance.hsbCoreData = value;
    }

    public static void injectAnalytics(BaseActivity instance, AnalyticsTracker value) {
        // The tracker is stored in the field named firebaseAnalytics.
        instance.firebaseAnalytics = value;
    }
}
