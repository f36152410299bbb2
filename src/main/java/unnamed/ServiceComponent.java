/*
 * Joins HSBFirebaseMessagingServiceInjector with Hilt's service component as one abstract
 * generated component, declaring no members of its own.
 */
package unnamed;

import dagger.hilt.internal.GeneratedComponent;

public abstract class ServiceComponent implements HSBFirebaseMessagingServiceInjector, dagger.hilt.android.components.ServiceComponent, GeneratedComponent {
}
