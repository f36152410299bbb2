/*
 * Supplies the AnalyticsTracker through AppModule.createAnalytics.
 */
package unnamed;

import android.content.Context;

public final class AnalyticsTrackerModule {
    public static AnalyticsTracker provide(Context context) {
        return AppModule.INSTANCE.createAnalytics(context);
    }
}
