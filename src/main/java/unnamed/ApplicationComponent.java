package unnamed;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

/**
 * The singleton component (ApplicationComponentHolder.SingletonComponentImpl), with the entry
 * points through which hilt-android's runtime reaches it.
 */
public abstract class ApplicationComponent implements ApplicationInjector, SingletonComponent, GeneratedComponent,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
        ServiceComponentManager.ServiceComponentBuilderEntryPoint,
        FragmentGetContextFix.FragmentGetContextFixEntryPoint {

    @Override
    public abstract ServiceBuilder serviceComponentBuilder();

    @Override
    public abstract ActivityRetainedBuilder retainedComponentBuilder();

    /**
     * The DataSession the app's worker factory hands TokenRegisterWorker.
     */
    public abstract DataSession dataSession();
}
