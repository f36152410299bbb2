/*
 * Provides Credentials through AppModule.createCredentials, which receives the context and the
 * analytics tracker.
 */
package unnamed;

import android.content.Context;

import jp.co.mirito.hsb.model.interfaces.Credentials;

public final class CredentialsModule {
    public static Credentials provide(Context context, AnalyticsTracker analytics) {
        return AppModule.INSTANCE.createCredentials(context, analytics);
    }
}
