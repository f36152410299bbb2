/*
 * Provides the DataSession through AppModule.createDataSession, built from core data and
 * credentials.
 */
package unnamed;

import jp.co.mirito.hsb.model.interfaces.Credentials;

public final class DataSessionModule {
    public static DataSession provide(HsbCoreData coreData, Credentials credentials) {
        return AppModule.INSTANCE.createDataSession(coreData, credentials);
    }
}
