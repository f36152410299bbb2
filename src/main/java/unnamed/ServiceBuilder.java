/*
 * Narrows Hilt's service component builder so service returns this type and build returns
 * ServiceComponent.
 */
package unnamed;

import android.app.Service;

import dagger.hilt.android.internal.builders.ServiceComponentBuilder;

public interface ServiceBuilder extends ServiceComponentBuilder {
    @Override
    ServiceBuilder service(Service service);

    @Override
    ServiceComponent build();
}
