/*
 * Factory methods that build the app's shared objects: core data, credentials, analytics, the HTTP
 * client, and the session and download objects layered on them. The module holds no state. Each
 * method takes its dependencies as parameters, so the caller must build them in order:
 * AnalyticsTracker before credentials, then HsbCoreData, OkHttpClient and Credentials before the
 * objects that wrap them.
 */
package unnamed;

import timber.log.Timber;
import okhttp3.OkHttpClient;
import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import jp.co.mirito.hsb.model.interfaces.Credentials;

/**
 * Provides the application's core dependencies.
 */
final public class AppModule {
    final public static int $stable = 0;
    /**
     * Single shared instance; the private constructor routes every caller through it.
     */
    final public static AppModule INSTANCE = new AppModule();

    private AppModule() {}

    final public DataSession createDataSession(HsbCoreData coreData, Credentials credentials) {
        return new FcmSsoTools(credentials, coreData);
    }

    final public ConfigRepository createBrowserSession(Context appContext, Credentials credentials, BrowsingPolicy browsingPolicy, HsbCoreData coreData) {
        return new SsoAuthManager(
            appContext,
            credentials,
            browsingPolicy,
            coreData
        );
    }

    final public Credentials createCredentials(Context appContext, AnalyticsTracker analytics) {
        SecureCredentials credentials = new SecureCredentials(appContext, analytics);
        // A null from performFirstRun is only logged, and the same credentials object is still
        // returned to the caller.
        if (credentials.performFirstRun() == null) {
            Timber.tag("HiltModules").d("Credentials integrity error.");
        }
        return credentials;
    }

    final public DataClient createDataClient(HsbCoreData coreData, OkHttpClient client) {
        return new Downloader(coreData, client);
    }

    /**
     * The Firebase instance is obtained from the given context and wrapped in AnalyticsTracker.
     */
    final public AnalyticsTracker createAnalytics(Context appContext) {
        AnalyticsTracker analytics = new AnalyticsTracker(
            FirebaseAnalytics.getInstance(appContext)
        );
        return analytics;
    }

    final public HsbCoreData createCoreData() {
        return new HsbCoreData();
    }

    final public OkHttpClient createHttpClient() {
        // Built with builder defaults only; no timeouts or interceptors are configured here.
        OkHttpClient client = new OkHttpClient.Builder()
            .build();
        return client;
    }

    final public SessionManager createSessionManager(Context appContext, Credentials credentials) {
        return new SessionManager(appContext, credentials);
    }
}
