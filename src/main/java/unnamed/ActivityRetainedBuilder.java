/*
 * Builds the component retained across configuration changes; build returns this app's
 * ActivityRetainedComponent.
 */
package unnamed;

import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

public interface ActivityRetainedBuilder extends ActivityRetainedComponentBuilder {
    @Override
    ActivityRetainedComponent build();

    // No binding of this graph reads the activity's SavedStateHandle.
    @Override
    default ActivityRetainedBuilder savedStateHandleHolder(SavedStateHandleHolder holder) {
        // The holder is ignored and this builder is returned unchanged, so calls can still be
        // chained.
        return this;
    }
}
