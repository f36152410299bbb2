package unnamed;

import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Abstract base that declares these interfaces and adds no members itself.
 */
public abstract class BaseLifecycleView implements HSBFirebaseMessagingServiceInjector, ServiceComponent, GeneratedComponent {
}
