/*
 * Builds an AppService on demand from four injected value providers. get reads the context,
 * settings, tracker and backend from their providers on each call and passes them to
 * provideService. provideService delegates to ServiceModule and passes the result through
 * ProvidesChecks.checkNotNullFromProvides with a message about null returns.
 */
package unnamed;

import android.content.Context;

public final class ServiceFactory implements ProviderFactory {
    private final ValueProvider contextProvider;
    private final ValueProvider settingsProvider;
    private final ValueProvider trackerProvider;
    private final ValueProvider backendProvider;

    public ServiceFactory(ValueProvider contextProvider, ValueProvider settingsProvider,
            ValueProvider trackerProvider, ValueProvider backendProvider) {
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
        this.trackerProvider = trackerProvider;
        this.backendProvider = backendProvider;
    }

    public static ServiceFactory create(ValueProvider contextProvider, ValueProvider settingsProvider,
            ValueProvider trackerProvider, ValueProvider backendProvider) {
        return new ServiceFactory(contextProvider, settingsProvider, trackerProvider, backendProvider);
    }

    public static AppService provideService(Context context, ServiceSettings settings, ServiceTracker tracker,
            ServiceBackend backend) {
        return (AppService) ProvidesChecks.checkNotNullFromProvides(
                ServiceModule.provideService(context, settings, tracker, backend),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public AppService get() {
        // Each call asks every provider again, so whether instances are shared depends on those
        // providers; a cast throws ClassCastException if a provider yields another type.
        return provideService((Context) contextProvider.get(), (ServiceSettings) settingsProvider.get(),
                (ServiceTracker) trackerProvider.get(), (ServiceBackend) backendProvider.get());
    }
}
