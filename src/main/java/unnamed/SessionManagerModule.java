/*
 * Passes context and credentials unchanged to AppModule.createSessionManager and returns its
 * result.
 */
package unnamed;

import android.content.Context;

import jp.co.mirito.hsb.model.interfaces.Credentials;

public final class SessionManagerModule {
    public static SessionManager provide(Context context, Credentials credentials) {
        return AppModule.INSTANCE.createSessionManager(context, credentials);
    }
}
