/*
 * Activity-level injection component. Its inject methods fill the fields of a BaseActivity or a
 * MainActivity, and it hands out the view model keys, a ViewModelBuilder and a FragmentBuilder, so
 * view models and fragments are built from it.
 */
package unnamed;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponent;

import java.util.Set;

import jp.co.mirito.hsb.activity.BaseActivity;
import jp.co.mirito.hsb.activity.MainActivity;

public abstract class ActivityComponent implements dagger.hilt.android.components.ActivityComponent, GeneratedComponent,
        DefaultViewModelFactories.ActivityEntryPoint,
        FragmentComponentManager.FragmentComponentBuilderEntryPoint {

    public abstract void inject(BaseActivity activity);

    public abstract void inject(MainActivity activity);

    public abstract Set getViewModelKeys();

    public abstract ViewModelBuilder getViewModelComponentBuilder();

    @Override
    public abstract FragmentBuilder fragmentComponentBuilder();
}
