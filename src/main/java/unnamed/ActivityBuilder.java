/*
 * Builds the activity-level component: bind the activity, then build returns this app's
 * ActivityComponent.
 */
package unnamed;

import android.app.Activity;

import dagger.hilt.android.internal.builders.ActivityComponentBuilder;

public interface ActivityBuilder extends ActivityComponentBuilder {
    @Override
    ActivityBuilder activity(Activity activity);

    @Override
    ActivityComponent build();
}
