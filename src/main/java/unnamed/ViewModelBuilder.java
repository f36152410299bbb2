/*
 * Narrows Hilt's view-model component builder so that each setter returns this builder and build
 * returns this graph's own ViewModelComponent.
 */
package unnamed;

import androidx.lifecycle.SavedStateHandle;

import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;

public interface ViewModelBuilder extends ViewModelComponentBuilder {
    @Override
    ViewModelBuilder savedStateHandle(SavedStateHandle savedStateHandle);

    @Override
    ViewModelBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle);

    @Override
    ViewModelComponent build();
}
