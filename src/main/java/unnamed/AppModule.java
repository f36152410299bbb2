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
     * Single shared instance; the private constructor below keeps it the only one.
     */
    final public static AppModule INSTANCE = new AppModule();

    private AppModule() {}

    final public DataSession createDataSession(CoreData coreData, Credentials credentials) {
        return new DataSessionImpl(credentials, coreData);
    }

    final public AuthSeedPolicy createBrowserSession(Context appContext, Credentials credentials, BrowsingPolicy browsingPolicy, CoreData coreData) {
        return new BrowserSessionImpl(
            appContext,
            credentials,
            browsingPolicy,
            coreData
        );
    }

    /**
     * Returns the store even when the first-run check fails; that case is only logged.
     */
    final public Credentials createCredentials(Context appContext, Analytics analytics) {
        CredentialsStore credentials = new CredentialsStore(appContext, analytics);
        // A null result from performFirstRun means the stored credentials did not pass the
        // integrity check.
        if (credentials.performFirstRun() == null) {
            Timber.tag("HiltModules").d("Credentials integrity error.");
        }
        return credentials;
    }

    final public DataClient createDataClient(CoreData coreData, OkHttpClient client) {
        return new DataClientImpl(coreData, client);
    }

    /**
     * The Firebase instance is obtained from the given context and wrapped in AnalyticsImpl.
     */
    final public Analytics createAnalytics(Context appContext) {
        Analytics analytics = new AnalyticsImpl(
            FirebaseAnalytics.getInstance(appContext)
        );
        return analytics;
    }

    final public CoreData createCoreData() {
        return new CoreDataImpl();
    }

    final public OkHttpClient createHttpClient() {
        OkHttpClient client = new OkHttpClient.Builder()
            .build();
        return client;
    }

    final public SessionManager createSessionManager(Context appContext, Credentials credentials) {
        return new SessionManager(appContext, credentials);
    }
}
