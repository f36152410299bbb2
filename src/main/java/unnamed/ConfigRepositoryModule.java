/*
 * Provides the ConfigRepository through AppModule.createBrowserSession, passing the context,
 * credentials, stored browsing policy and shared core data.
 */
package unnamed;

import android.content.Context;

import jp.co.mirito.hsb.model.interfaces.Credentials;

public final class ConfigRepositoryModule {
    public static ConfigRepository provide(Context context, Credentials credentials, BrowsingPolicy browsingPolicy, HsbCoreData coreData) {
        return AppModule.INSTANCE.createBrowserSession(context, credentials, browsingPolicy, coreData);
    }
}
